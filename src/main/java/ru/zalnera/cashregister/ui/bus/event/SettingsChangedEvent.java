/*
 * Immutable event naming which settings section changed, one of four enum values.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class SettingsChangedEvent {
    public enum Section { COMMONS, EGAIS, HARDWARE, PIN_PAD }

    public final Section section;

    public SettingsChangedEvent(Section section) {
        this.section = section;
    }
}
