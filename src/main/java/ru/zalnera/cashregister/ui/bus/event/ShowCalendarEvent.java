/*
 * Immutable event carrying one date, fixed at construction, as the selected calendar date.
 */
package ru.zalnera.cashregister.ui.bus.event;

import java.time.LocalDate;

public class ShowCalendarEvent {
    public final LocalDate selectedDate;

    public ShowCalendarEvent(LocalDate date) {
        selectedDate = date;
    }
}
