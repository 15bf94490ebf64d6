/*
 * Immutable pairing of a connection type with its display text; the constructor takes the type
 * first and then the name.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model;

import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

public class ConnectionTypeItem {
    public final String displayName;
    public final ConnectionType connectionType;

    public ConnectionTypeItem(ConnectionType connectionType, String displayName) {
        this.displayName = displayName;
        this.connectionType = connectionType;
    }
}
