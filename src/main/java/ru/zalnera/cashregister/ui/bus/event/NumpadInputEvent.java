/*
 * Numpad input event; a null input is stored as an empty string, never as null.
 */
package ru.zalnera.cashregister.ui.bus.event;

import org.jetbrains.annotations.Nullable;

public class NumpadInputEvent {

    public final String input;

    public NumpadInputEvent(@Nullable String input) {
        this.input = input == null ? "" : input;
    }

}
