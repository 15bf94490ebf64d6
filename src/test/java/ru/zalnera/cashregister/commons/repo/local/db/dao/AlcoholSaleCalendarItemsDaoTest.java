/*
 * One test stores eight alcohol sale calendar rows through AlcoholSaleCalendarItemsDao. It then
 * asks each of the DAO's queries which rows apply on a given Tuesday. The database is started once
 * through LocalDb, in the folder that the other database tests of this JVM share. Each row is
 * built by the item helper, which sets its id and type and then lets a lambda fill the type's own
 * field. ids turns any result into a sorted list of ids, so only which rows come back is checked.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.commons.repo.local.db.LocalDb;
import ru.zalnera.cashregister.commons.repo.local.db.model.AlcoholSaleCalendarItem;
import ru.zalnera.cashregister.commons.repo.local.db.model.AlcoholSaleCalendarType;

class AlcoholSaleCalendarItemsDaoTest {

    @BeforeAll
    static void startDatabase() throws Exception {
        // The start is shared, so this class only opens the JVM-wide database and never creates a
        // separate one.
        LocalDb.start();
    }

    /**
     * The calendar AlcoItemsManager builds for Tuesday 5 March 2024 from rows saved as
     * SettingsReceiver saves them.
     */
    @Test
    void calendarRowsMatchTheirDay() throws Exception {
        List<AlcoholSaleCalendarItem> items = new ArrayList<>();
        // Exceptional dates use the "dd.MM.yyyy" text form; only the row for the same day must
        // match.
        items.add(item("exc-today", AlcoholSaleCalendarType.EXCEPTIONAL_DATE, it -> it.setExceptionalDay("05.03.2024")));
        items.add(item("exc-other", AlcoholSaleCalendarType.EXCEPTIONAL_DATE, it -> it.setExceptionalDay("06.03.2024")));
        // The day in any year is matched against the day of the month, so 5 matches the fifth of
        // March and 6 does not.
        items.add(item("year-5", AlcoholSaleCalendarType.DATE_IN_ANY_YEAR, it -> it.setDayInAnyYear(5)));
        items.add(item("year-6", AlcoholSaleCalendarType.DATE_IN_ANY_YEAR, it -> it.setDayInAnyYear(6)));
        // The test expects 1 to match Tuesday and 2 to match Wednesday. This numbering is one
        // below Joda's getDayOfWeek, which gives Tuesday as 2.
        items.add(item("tuesday", AlcoholSaleCalendarType.DAY_OF_WEEK, it -> it.setDayOfWeek(1)));
        items.add(item("wednesday", AlcoholSaleCalendarType.DAY_OF_WEEK, it -> it.setDayOfWeek(2)));
        // Times are milliseconds after midnight: 8 × 3,600,000 = 28,800,000, which is 08:00.
        items.add(item("work", AlcoholSaleCalendarType.WORKING_DAY, it -> it.setFromTime(8 * 3600_000L)));
        items.add(item("any", AlcoholSaleCalendarType.ANY_DAY, it -> it.setToTime(23 * 3600_000L)));
        AlcoholSaleCalendarItemsDao dao = AlcoholSaleCalendarItemsDao.getInstance();
        // batchRecreate stores exactly this list of rows.
        dao.batchRecreate(items);

        DateTime date = new DateTime(2024, 3, 5, 12, 0);
        assertEquals(List.of("exc-today"), ids(dao.getExceptional(date)));
        assertEquals(List.of("year-5"), ids(dao.getDateInYear(date)));
        assertEquals(List.of("tuesday"), ids(dao.getDateInWeek(date)));
        assertEquals(List.of("work"), ids(dao.getWorkDay()));
        assertEquals(8 * 3600_000L, dao.getWorkDay().get(0).getFromTime());
        // No off-day row was saved, so the off-day query must come back empty.
        assertEquals(List.of(), ids(dao.getOffDay()));
        assertEquals(List.of("any"), ids(dao.getAnyDay()));
    }

    private static AlcoholSaleCalendarItem item(String id, AlcoholSaleCalendarType type,
                                                java.util.function.Consumer<AlcoholSaleCalendarItem> fill) {
        AlcoholSaleCalendarItem item = new AlcoholSaleCalendarItem();
        item.setCalendarItemId(id);
        // The type is stored as the enum's toString text.
        item.setType(type.toString());
        fill.accept(item);
        return item;
    }

    private static List<String> ids(List<AlcoholSaleCalendarItem> items) {
        // Sorting removes any dependence on the order in which the DAO returns rows.
        return items.stream().map(AlcoholSaleCalendarItem::getCalendarItemId).sorted().collect(Collectors.toList());
    }
}
