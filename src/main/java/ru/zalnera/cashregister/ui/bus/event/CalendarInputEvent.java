/*
 * Bus event carrying one Date reference, stored as given.
 */
package ru.zalnera.cashregister.ui.bus.event;

import java.util.Date;

public class CalendarInputEvent {

    public final Date selectedDate;

    public CalendarInputEvent(Date date) {
        this.selectedDate = date;
    }

}
