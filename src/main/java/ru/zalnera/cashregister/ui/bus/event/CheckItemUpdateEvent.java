/*
 * Bus event describing a change of a given type to a check item, optionally with the item as it
 * was before the change.
 */
package ru.zalnera.cashregister.ui.bus.event;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;

public class CheckItemUpdateEvent {

    public enum UpdateType {
        REMOVE,
        UPDATE,
        UPDATE_PROPERTIES,
        CREATE
    }

    public final UpdateType type;
    public final CheckItem checkItem;
    public final CheckItem oldCheckItem;

    public CheckItemUpdateEvent(@NotNull UpdateType type, @NotNull CheckItem checkItem) {
        this(type, checkItem, null);
    }

    public CheckItemUpdateEvent(
            @NotNull UpdateType type,
            @NotNull CheckItem checkItem,
            @Nullable CheckItem oldCheckItem) {
        // UPDATE_PROPERTIES requires the previous item, while any other type accepts a null
        // oldCheckItem. The nullness of type and checkItem is only annotated, not checked.
        if (oldCheckItem == null && type == UpdateType.UPDATE_PROPERTIES) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        this.checkItem = checkItem;
        this.oldCheckItem = oldCheckItem;
    }

    @NotNull
    public CheckItem getSourceCheckItem() {
        // Prefers the previous item, so for UPDATE_PROPERTIES this always returns oldCheckItem.
        return oldCheckItem != null ? oldCheckItem : checkItem;
    }

}
