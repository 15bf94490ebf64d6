/*
 * Connection kinds, including UNDEFINED; the constants carry no data.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum ConnectionType {
    UNDEFINED,
    WIFI,
    CABLE,
    LOCALHOST
}
