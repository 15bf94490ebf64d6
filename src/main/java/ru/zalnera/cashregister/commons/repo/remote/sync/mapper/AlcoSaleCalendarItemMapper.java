/*
 * Converts one alcohol-sale calendar entry from the server into its local database model. Ids,
 * type and day of week are copied as they are. 'HH:mm:ss' time strings become millisecond offsets
 * from midnight, and an epoch-millisecond exceptional day becomes a 'dd.MM.yyyy' string.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.mapper;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.repo.local.db.model.AlcoholSaleCalendarItem;
import ru.zalnera.cashregister.commons.repo.remote.response.model.AlcoholSaleCalendarItemRemote;

public class AlcoSaleCalendarItemMapper {

    public AlcoholSaleCalendarItem remoteToLocal(AlcoholSaleCalendarItemRemote remote) {
        AlcoholSaleCalendarItem local = new AlcoholSaleCalendarItem();
        local.setCalendarItemId(remote.id);
        local.setType(remote.type);
        local.setFromTime(timeToLong(remote.fromTime));
        local.setToTime(timeToLong(remote.toTime));
        local.setDayOfWeek(remote.dayOfWeek);
        local.setExceptionalDay(exceptionalDay(remote));
        // Without a day-in-year block, the day and month fields keep whatever defaults the new
        // model has.
        if (remote.dayInYear != null) {
            local.setDayInAnyYear(remote.dayInYear.dayInAnyYear);
            local.setMonthInAnyYear(remote.dayInYear.monthInAnyYear);
        }
        return local;
    }

    @Nullable
    private String exceptionalDay(AlcoholSaleCalendarItemRemote remote) {
        String exceptionalDay;
        if (remote.exceptionalDay != null && !remote.exceptionalDay.isEmpty()) {
            // The string must hold epoch milliseconds, or Long.parseLong throws
            // NumberFormatException; Joda converts the instant to a date in the default time zone.
            LocalDate d = new LocalDate(Long.parseLong(remote.exceptionalDay));
            exceptionalDay = String.valueOf(d.toString("dd.MM.yyyy"));
        } else
            exceptionalDay = remote.exceptionalDay;
        return exceptionalDay;
    }

    private long timeToLong(String time) {
        long millis = -1;
        // '08:30:15' gives (8*60+30)*60+15 = 30615 seconds, then 30615000 ms. Null, or any string
        // not made of two-digit groups joined by colons, returns -1.
        if (time != null && time.matches("\\d{2}+:\\d{2}+:\\d{2}+")) {
            String[] timeUnits = time.split(":");
            millis = (Long.valueOf(timeUnits[0])*60 + Long.valueOf(timeUnits[1]))*60+ Long.valueOf(timeUnits[2]);
            millis *= 1000;
        }
        return millis;
    }

}
