/*
 * Empty marker type that lets the connector keep either kind of status reply in one field.
 */
package ru.zalnera.cashregister.commons.kkt.mercury;

public interface CashboxBlock {
}
