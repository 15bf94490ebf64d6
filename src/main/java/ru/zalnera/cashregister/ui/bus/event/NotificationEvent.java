/*
 * Notification text event; a null argument is stored as an empty string, so text is never null.
 */
package ru.zalnera.cashregister.ui.bus.event;

import org.jetbrains.annotations.Nullable;

public class NotificationEvent {

    public final String text;

    public NotificationEvent(@Nullable String text) {
        this.text = text == null ? "" : text;
    }

}
