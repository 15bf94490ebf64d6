/*
 * ORMLite maps this row of the AlcoholSaleCalendarItem table. Each field is stored in the column
 * named by the matching constant. The key is a caller-supplied string, which getIdFieldName
 * reports through the DbModel contract. The class holds data only and checks nothing, so how type,
 * the time range and the day fields combine is decided by the code that reads them.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "AlcoholSaleCalendarItem")
public class AlcoholSaleCalendarItem implements DbModel {
    /**
     * This is the only private column constant, so other code reaches the key column name only
     * through getIdFieldName.
     */
    private static final String CALENDAR_ITEM_ID = "CALENDAR_ITEM_ID";
    public static final String TYPE = "TYPE";
    public static final String FROM_TIME = "FROM_TIME";
    public static final String TO_TIME = "TO_TIME";
    public static final String DAY_OF_WEEK = "DAY_OF_WEEK";
    public static final String EXCEPTIONAL_DAY = "EXCEPTIONAL_DAY";
    public static final String DAY_IN_ANY_YEAR = "DAY_IN_ANY_YEAR";
    public static final String MONTH_IN_ANY_YEAR = "MONTH_IN_ANY_YEAR";

    /**
     * With id = true, ORMLite treats this string as the primary key and does not generate it, so
     * it must be set before the row is created.
     */
    @DatabaseField(id = true, columnName = CALENDAR_ITEM_ID)
    private String calendarItemId;

    /**
     * The type is a plain String, so any text can be stored here and no enum check takes place.
     */
    @DatabaseField(columnName = TYPE)
    private String type;

    /**
     * The fromTime and toTime values are stored as raw longs, and nothing here checks that
     * fromTime is not after toTime.
     */
    @DatabaseField(columnName = FROM_TIME)
    private long fromTime;

    @DatabaseField(columnName = TO_TIME)
    private long toTime;

    /**
     * The int day fields are primitives, so an unset value is stored as 0 and not as null.
     */
    @DatabaseField(columnName = DAY_OF_WEEK)
    private int dayOfWeek;

    /**
     * This field is a String, unlike the int day fields, so its format is left to the code that
     * writes it.
     */
    @DatabaseField(columnName = EXCEPTIONAL_DAY)
    private String exceptionalDay;

    @DatabaseField(columnName = DAY_IN_ANY_YEAR)
    private int dayInAnyYear;

    @DatabaseField(columnName = MONTH_IN_ANY_YEAR)
    private int monthInAnyYear;

    public String getCalendarItemId() {
        return calendarItemId;
    }

    public void setCalendarItemId(String calendarItemId) {
        this.calendarItemId = calendarItemId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getExceptionalDay() {
        return exceptionalDay;
    }

    public void setExceptionalDay(String exceptionalDay) {
        this.exceptionalDay = exceptionalDay;
    }

    public int getDayInAnyYear() {
        return dayInAnyYear;
    }

    public void setDayInAnyYear(int dayInAnyYear) {
        this.dayInAnyYear = dayInAnyYear;
    }

    public int getMonthInAnyYear() {
        return monthInAnyYear;
    }

    public void setMonthInAnyYear(int monthInAnyYear) {
        this.monthInAnyYear = monthInAnyYear;
    }

    @Override
    @NotNull
    public String getIdFieldName() {
        return CALENDAR_ITEM_ID;
    }
}
