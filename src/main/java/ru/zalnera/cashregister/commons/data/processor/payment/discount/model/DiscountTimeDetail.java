/*
 * Describes one time window in which a discount is active: a day rule plus a start and a finish
 * time of day kept as HH:mm:ss strings. isActive first checks the day of the week of the given
 * moment against the rule, then calls isActiveTime to test the time of day. isActiveTime parses
 * both strings again on each call. Only the four listed day types can return true; any other value
 * gives false.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.model;

import java.io.Serializable;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountTimeDetailEntity;

public class DiscountTimeDetail implements Serializable {

    private final int day;
    private final DiscountTimeDetailEntity.DayType dayType;
    private final String startTime;
    private final String finishTime;

    public DiscountTimeDetail(int day, DiscountTimeDetailEntity.DayType dayType, String startTime, String finishTime) {
        this.day = day;
        this.dayType = dayType;
        this.startTime = startTime;
        this.finishTime = finishTime;
    }

    public DiscountTimeDetail(DiscountTimeDetailEntity entity) {
        this.day = entity.getDay();
        this.dayType = entity.getDayType();
        this.startTime = entity.getStartHour();
        this.finishTime = entity.getFinishHour();
    }

    public boolean isActive(LocalDateTime now) {
        if (dayType == DiscountTimeDetailEntity.DayType.ANY_DAY) {
            return isActiveTime(now);
        } else if (dayType == DiscountTimeDetailEntity.DayType.WORKING_DAY) {
            // Joda numbers the days Monday 1 to Sunday 7, so this accepts days 1 to 5.
            return now.getDayOfWeek() >= DateTimeConstants.MONDAY &&
                    now.getDayOfWeek() < DateTimeConstants.SATURDAY && isActiveTime(now);
        } else if (dayType == DiscountTimeDetailEntity.DayType.DAY_OFF) {
            // Accepts days 6 and 7 only.
            return now.getDayOfWeek() >= DateTimeConstants.SATURDAY &&
                    now.getDayOfWeek() <= DateTimeConstants.SUNDAY && isActiveTime(now);
        } else if (dayType == DiscountTimeDetailEntity.DayType.DAY_OF_WEEK) {
            // day is shifted by one, so day 0 maps to Monday (1) and day 6 maps to Sunday (7).
            int dayOfWeekCompat = day + 1;
            return now.getDayOfWeek() == dayOfWeekCompat && isActiveTime(now);
        }

        return false;
    }

    /**
     * Start is inclusive and finish is exclusive: for 09:00:00 to 18:00:00, 09:00:00 is active and
     * 18:00:00 is not. A finish at or before the start matches no time, so a window crossing
     * midnight never matches. A string not in HH:mm:ss form makes the parse throw
     * IllegalArgumentException.
     */
    private boolean isActiveTime(LocalDateTime now) {
        DateTimeFormatter format = DateTimeFormat.forPattern("HH:mm:ss");
        LocalTime start = format.parseLocalTime(startTime);
        LocalTime finish = format.parseLocalTime(finishTime);
        LocalTime time = now.toLocalTime();
        return (time.equals(start) || time.isAfter(start)) && time.isBefore(finish);
    }
}
