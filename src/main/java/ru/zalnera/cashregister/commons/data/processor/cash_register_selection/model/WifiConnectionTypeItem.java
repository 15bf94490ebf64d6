/*
 * Immutable pairing of a Wi-Fi connection way with the text shown for it, set once in the
 * constructor.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model;

public class WifiConnectionTypeItem {
    public final WifiConnectionType connectionType;
    public final String displayName;

    public WifiConnectionTypeItem(WifiConnectionType connectionType, String displayName) {
        this.connectionType = connectionType;
        this.displayName = displayName;
    }
}
