/*
 * Holds one entry of an alcohol sale calendar read from JSON, with snake_case keys mapped to
 * fields by Gson's @SerializedName. An entry has a type string, a from/to time window kept as raw
 * strings, and fields for three kinds of schedule: a day of week, a day-and-month pair in
 * DayInYear, and an exceptional date. All fields are public and final, and nothing here parses the
 * times or checks which schedule field goes with a given type.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlcoholSaleCalendarItemRemote implements Serializable {
    public final String id;
    @SerializedName("created_at")
    public final String createdAt;
    @SerializedName("updated_at")
    public final String updatedAt;
    // EVERY_WEEK/ONE_TIME/EVERY_YEAR
    public final String type;
    @SerializedName("from_time")
    public final String fromTime;
    @SerializedName("to_time")
    public final String toTime;
    @SerializedName("day_of_week")
    public final int dayOfWeek;
    @SerializedName("day_in_year")
    public final DayInYear dayInYear;
    /**
     * The field is named exceptionalDay but reads the exceptional_date key.
     */
    @SerializedName("exceptional_date")
    public final String exceptionalDay;

    public AlcoholSaleCalendarItemRemote(String id,
                                         String createdAt,
                                         String updatedAt,
                                         String type,
                                         String fromTime,
                                         String toTime,
                                         int dayOfWeek,
                                         DayInYear dayInYear,
                                         String exceptionalDay) {
        this.id = id;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.type = type;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.dayOfWeek = dayOfWeek;
        this.dayInYear = dayInYear;
        this.exceptionalDay = exceptionalDay;
    }

    /**
     * Day and month pair with no year, read from day_in_any_year and month_in_any_year.
     */
    public static class DayInYear{
        @SerializedName("day_in_any_year")
        public final int dayInAnyYear;
        @SerializedName("month_in_any_year")
        public final int monthInAnyYear;

        public DayInYear(int dayInAnyYear, int monthInAnyYear) {
            this.dayInAnyYear = dayInAnyYear;
            this.monthInAnyYear = monthInAnyYear;
        }
    }
}
