/*
 * Bus event built only through three static factories, one per type. CLOSE carries no items, EDIT
 * carries one item, and REFRESH carries the new item and the previous one. The is... methods test
 * the type, so receivers need not compare the enum themselves.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;

public class PropertyEditEvent {

    public enum EventType {
        REFRESH,
        CLOSE,
        EDIT
    }

    public final CheckItem item;
    public final CheckItem oldItem;
    public final EventType type;

    /**
     * Returns a new instance on every call, so CLOSE events cannot be matched by identity.
     */
    public static PropertyEditEvent CLOSE() {
        return new PropertyEditEvent(EventType.CLOSE);
    }

    public static PropertyEditEvent REFRESH(CheckItem item, CheckItem oldItem) {
        return new PropertyEditEvent(EventType.REFRESH, item, oldItem);
    }

    public static PropertyEditEvent EDIT(CheckItem item) {
        return new PropertyEditEvent(EventType.EDIT, item);
    }

    public boolean isRefreshEvent() {
        return this.type == EventType.REFRESH;
    }

    public boolean isEditEvent() {
        return this.type == EventType.EDIT;
    }

    public boolean isCloseEvent() {
        return this.type == EventType.CLOSE;
    }

    /**
     * Leaves oldItem null and is used by EDIT only.
     */
    private PropertyEditEvent(EventType type, CheckItem item) {
        this.item = item;
        this.type = type;
        this.oldItem = null;

    }

    private PropertyEditEvent(EventType type, CheckItem item, CheckItem oldItem) {
        this.item = item;
        this.type = type;
        this.oldItem = oldItem;
    }

    private PropertyEditEvent(EventType type) {
        this.item = null;
        this.type = type;
        this.oldItem = null;
    }

}
