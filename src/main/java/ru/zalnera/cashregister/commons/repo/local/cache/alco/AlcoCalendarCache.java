/*
 * Holds the alcohol sale time windows for one calendar day, grouped from most to least specific:
 * exceptional dates, dates in the year, days in the week, work days, off days and any day.
 * canSellAlco checks a time against those groups. isValid tells whether the cache was built for
 * the same day as a given time.
 */
package ru.zalnera.cashregister.commons.repo.local.cache.alco;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import ru.zalnera.cashregister.commons.repo.local.db.model.AlcoholSaleCalendarItem;

class AlcoCalendarCache {

    /**
     * Day key fixed at construction; isValid compares against it.
     */
    private final String id;

    private List<AlcoholSaleCalendarItem> exceptionalDate = new ArrayList<>();
    private List<AlcoholSaleCalendarItem> dateInYear = new ArrayList<>();
    private List<AlcoholSaleCalendarItem> dateInWeek = new ArrayList<>();
    private List<AlcoholSaleCalendarItem> workDay = new ArrayList<>();
    private List<AlcoholSaleCalendarItem> offDay = new ArrayList<>();
    private List<AlcoholSaleCalendarItem> anyDay = new ArrayList<>();

    AlcoCalendarCache(DateTime dateTime) {
        this.id = getId(dateTime);
    }

    void setExceptional(List<AlcoholSaleCalendarItem> exceptionalDates) {
        // Each setter stores the given list as is, not copied, so clear() later empties the
        // caller's list too.
        exceptionalDate = exceptionalDates;
    }

    void setDateInYear(List<AlcoholSaleCalendarItem> dateInYear) {
        this.dateInYear = dateInYear;
    }

    void setDateInWeek(List<AlcoholSaleCalendarItem> dateInWeek) {
        this.dateInWeek = dateInWeek;
    }

    void setWorkDay(List<AlcoholSaleCalendarItem> workDay) {
        this.workDay = workDay;
    }

    void setOffDay(List<AlcoholSaleCalendarItem> offDay) {
        this.offDay = offDay;
    }

    void setAnyDay(List<AlcoholSaleCalendarItem> anyDay) {
        this.anyDay = anyDay;
    }


    private String getId(DateTime dateTime) {
        // The year, month and day numbers are joined with spaces, so only equality
        // between two such ids is used.
        return dateTime.getYear() + " " + dateTime.getMonthOfYear() + " " + dateTime.getDayOfMonth();
    }


    // Only the first entry of the most specific non-empty category decides
    public boolean canSellAlco(DateTime dateTime) {
        // Milliseconds since midnight, rounded down to the whole second: 10:30:15.700 gives 37815
        // s, i.e. 37815000.
        long checkCreationMillis = dateTime.getSecondOfDay() * 1000;

        for (AlcoholSaleCalendarItem item : exceptionalDate) {
            // A closed window in a non-empty group gives false, with no fallback to later groups.
            return inDayInterval(item, checkCreationMillis);
        }

        for (AlcoholSaleCalendarItem item : dateInYear) {
            return inDayInterval(item, checkCreationMillis);
        }

        for (AlcoholSaleCalendarItem item : dateInWeek) {
            return inDayInterval(item, checkCreationMillis);
        }

        // Joda numbers Monday 1 and Sunday 7, so days 1 to 5 use the work-day list and 6 to 7 the
        // off-day list.
        if (dateTime.getDayOfWeek() < 6) {
            for (AlcoholSaleCalendarItem item : workDay) {
                return inDayInterval(item, checkCreationMillis);
            }
        }

        if (dateTime.getDayOfWeek() > 5) {
            for (AlcoholSaleCalendarItem item : offDay) {
                return inDayInterval(item, checkCreationMillis);
            }
        }

        for (AlcoholSaleCalendarItem item : anyDay) {
            return inDayInterval(item, checkCreationMillis);
        }

        // Reached only when every group that applies is empty, so no configured window means no
        // sale.
        return false;
    }

    private boolean inDayInterval(AlcoholSaleCalendarItem item, long millsFromDay) {
        // Both bounds are exclusive, and a toTime of 0 or less never matches; from 36000000 to
        // 82800000 excludes 36000000 itself.
        if (item.getToTime() > 0
            && millsFromDay > item.getFromTime()
            && item.getToTime() > millsFromDay) {
            return true;
        }
        return false;
    }

    public void clear() {
        exceptionalDate.clear();
        dateInYear.clear();
        dateInWeek.clear();
        workDay.clear();
        offDay.clear();
        anyDay.clear();
    }

    boolean isCacheIsEmpty() {
        return exceptionalDate.size() == 0
                && dateInYear.size() == 0
                && dateInWeek.size() == 0
                && workDay.size() == 0
                && offDay.size() == 0
                && anyDay.size() == 0;
    }

    boolean isValid(DateTime dateTime) {
        // True when the given time falls on the same year, month and day as the time passed to the
        // constructor.
        return id.equals(getId(dateTime));
    }
}
