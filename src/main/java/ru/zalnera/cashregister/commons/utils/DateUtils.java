/*
 * Date and time helpers built on java.util.Date, SimpleDateFormat and Joda-Time. They compute
 * differences in whole time units, format through a fixed set of patterns, label a time zone
 * offset and label a day relative to today. Each DateFormat constant owns one SimpleDateFormat,
 * built with the default locale and zone when the enum is loaded, and both format methods share
 * it.
 */
package ru.zalnera.cashregister.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class DateUtils {
    private DateUtils() {
    }

    private static final Long SECOND = 1000L;
    private static final Long MINUTE = 60 * SECOND;
    private static final Long HOUR = 60 * MINUTE;

    public enum TimeUnit {
        SECOND(1000),
        MINUTE(60 * SECOND.interval),
        HOUR(60 * MINUTE.interval);

        private final long interval;

        TimeUnit(long interval) {
            this.interval = interval;
        }
    }

    /**
     * Integer division truncates toward zero: a 90-second gap in MINUTE units gives 1, and the
     * result is negative when rDate is before lDate.
     */
    public static long getDiff(Date lDate, @NotNull Date rDate, TimeUnit timeUnit) {
        return (rDate.getTime() - lDate.getTime()) / timeUnit.interval;
    }

    public static String format(long date, @NotNull DateFormat dateFormat) {
        DateTime dateTime = new DateTime(date);
        return dateFormat.format(dateTime.toDate());
    }

    public static String format(@NotNull Date date, @NotNull DateFormat dateFormat) {
        return dateFormat.format(date);
    }

    public enum DateFormat {
        DAY_FULL_MONTH_YERA_TIME("dd MMMM в HH:mm"),
        DAY_MONTH_YEAR_TIME("dd.MM.yyyy HH:mm"),
        DAY_MONTH_TIME("dd.MM в HH:mm"),
        TIME("HH:mm"),
        SERVER_DATE_TIME("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
        DAY_MONTH_YEAR("dd.MM.yyyy"),
        TIME_WITH_FULL_DATE("в HH:mm от dd.MM.yyyy"),
        SHORT_DATE_TIME_FORMAT("dd.MM HH:mm");

        private final SimpleDateFormat formatter;

        DateFormat(@NotNull String dateFormat) {
            this.formatter = new SimpleDateFormat(dateFormat);
        }

        public String format(@NotNull Date date) {
            return formatter.format(date);
        }
    }

    /**
     * Uses the raw offset, which leaves out daylight saving. For an offset of minus four and a
     * half hours, hours is -4 and minutes is -270 + 240 = -30, made positive, giving "(GMT-04:30)
     * " followed by the zone ID. A plus sign is written only when hours is above zero.
     */
    public static String formatTimezone(@NotNull TimeZone tz) {
        long hours = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        long minutes = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) -
                java.util.concurrent.TimeUnit.HOURS.toMinutes(hours);
        // avoid -4:-30 issue
        minutes = Math.abs(minutes);

        String result = "";
        if (hours > 0) {
            result = String.format("(GMT+%02d:%02d) %s", hours, minutes, tz.getID());
        } else {
            result = String.format("(GMT%02d:%02d) %s", hours, minutes, tz.getID());
        }

        return result;

    }

    /**
     * Compares calendar days in the default zone: today gives "TODAY", the day before gives
     * "YESTERDAY", and any other day gives the dd.MM.yyyy form.
     */
    public static String dateFormating(long dateTime) {
        LocalDate localDate = new LocalDate(dateTime);
        if (LocalDate.now().equals(localDate)) {
            return "TODAY";
        } else if (LocalDate.now().minusDays(1).equals(localDate)) {
            return "YESTERDAY";
        } else {
            SimpleDateFormat dateInstance = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            return dateInstance.format(localDate.toDate());
        }
    }
}
