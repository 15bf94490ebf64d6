/*
 * String-keyed event; RxBus delivers it to subscribers whose key equals its id.
 */
package ru.zalnera.cashregister.ui.bus.event;

import org.jetbrains.annotations.NotNull;

public class PlainEvent {

    private final String id;

    public PlainEvent(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }

}
