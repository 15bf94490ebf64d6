/*
 * Event wrapping one LocalDate, set at construction and read only through its getter.
 */
package ru.zalnera.cashregister.ui.bus.event.settings;

import java.time.LocalDate;

public class DatePickerValueEvent {
    private final LocalDate date;

    public DatePickerValueEvent(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }
}
