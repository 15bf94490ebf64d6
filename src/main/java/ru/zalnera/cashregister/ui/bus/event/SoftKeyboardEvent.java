/*
 * Immutable event carrying one flag that tells subscribers to show or hide the keyboard.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class SoftKeyboardEvent {
    public final boolean showKeyboard;

    public SoftKeyboardEvent(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
    }
}
