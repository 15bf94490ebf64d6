/*
 * Event wrapping one LocalTime, set at construction and read only through its getter.
 */
package ru.zalnera.cashregister.ui.bus.event.settings;

import java.time.LocalTime;

public class TimePickerValueEvent {
    private final LocalTime time;

    public TimePickerValueEvent(LocalTime time) {
        this.time = time;
    }

    public LocalTime getTime() {
        return time;
    }
}
