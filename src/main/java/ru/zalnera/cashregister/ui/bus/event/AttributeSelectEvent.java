/*
 * Bus event pairing an event type with an optional check item and a serializable value, both of
 * which are null for value-less events.
 */
package ru.zalnera.cashregister.ui.bus.event;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;

public class AttributeSelectEvent {

    public enum EventType {
        OPEN_SELECT_DIALOG,
        CLOSE_SELECT_DIALOG,
        VALUE_SELECTED
    }

    public final CheckItem item;
    public final Serializable value;
    public final EventType type;

    /**
     * Shared instance with the close type and a null item and value; the protected constructor
     * lets subclasses build such value-less events too.
     */
    public static final AttributeSelectEvent CLOSE_EVENT = new AttributeSelectEvent(EventType.CLOSE_SELECT_DIALOG);

    protected AttributeSelectEvent(EventType type) {
        this.item = null;
        this.value = null;
        this.type = type;
    }

    public AttributeSelectEvent(EventType type, CheckItem item, Serializable value) {
        this.item = item;
        this.value = value;
        this.type = type;
    }

}
