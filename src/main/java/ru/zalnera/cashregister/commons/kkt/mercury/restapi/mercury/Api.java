/*
 * Empty marker interface that MercuryApi and MercuryApi12 extend, giving both client interfaces a
 * common supertype.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury;

public interface Api {
}
