/*
 * Two ways a Wi-Fi connection can be set: IP or MANUAL.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model;

public enum WifiConnectionType {
    IP,
    MANUAL,
}
