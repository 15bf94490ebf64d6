/*
 * PlainEvent that also carries a nullable value; because T is erased, nothing checks the value's
 * type at runtime.
 */
package ru.zalnera.cashregister.ui.bus.event;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlainValueEvent<T> extends PlainEvent {

    private final T value;

    public PlainValueEvent(@NotNull String id, @Nullable T value) {
        super(id);
        this.value = value;
    }

    public T getValue() {
        return value;
    }

}
