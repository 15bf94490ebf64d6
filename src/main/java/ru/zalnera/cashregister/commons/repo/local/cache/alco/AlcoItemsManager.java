/*
 * Process-wide holder of two alcohol caches, reached through the single INSTANCE constant.
 * refresh() rebuilds both on RxJava's io scheduler from the attribute and sale-calendar DAOs and
 * assigns each field when its load finishes, so readers keep the previous cache meanwhile. The
 * item queries read attributesCache, which starts empty. canSellAlco reads calendarCache, which
 * stays null until the first calendar load completes.
 */
package ru.zalnera.cashregister.commons.repo.local.cache.alco;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import ru.zalnera.cashregister.commons.repo.local.db.dao.AlcoholSaleCalendarItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributesMapperDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributesMapper;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.ItemAttributeValue;

public enum  AlcoItemsManager {
    INSTANCE;

    /**
     * Starts empty, so before the first load completes every item reads as non-alcohol, with null
     * type and percentage.
     */
    private AlcoAttributesCache attributesCache = new AlcoAttributesCache();
    private AlcoCalendarCache calendarCache;

    public void refresh() {
        refreshAttributes();
        refreshCalendar();
    }

    private void refreshAttributes() {
        // The new cache is filled completely before the field is assigned, replacing the whole
        // object rather than changing the old one.
        Observable.fromCallable(
                () -> {

                    AlcoAttributesCache alcoCache = new AlcoAttributesCache();
                    AttributesMapper attributesMapper;

                    // Each of the four attribute kinds is found by its mapper type; a kind with no
                    // mapper leaves its part of the new cache empty.
                    attributesMapper = AttributesMapperDao.getInstance().getByType("ALCO_ATTRIBUTE");
                    if (attributesMapper != null) {
                        List<ItemAttributeValue> values = ItemAttributeValuesDao.getInstance().getByType(attributesMapper.getServerId());
                        for (ItemAttributeValue value : values) {
                            // Any value other than "false" in any letter case marks the item:
                            // "true" or "1" do, "FALSE" does not.
                            if (!"false".equalsIgnoreCase(value.getValue())) {
                                alcoCache.addAlcoItem(value.getItem().getId());
                            }
                        }
                    }

                    attributesMapper = AttributesMapperDao.getInstance().getByType("EGAIS_ATTRIBUTE");
                    if (attributesMapper != null) {
                        List<ItemAttributeValue> values = ItemAttributeValuesDao.getInstance().getByType(attributesMapper.getServerId());
                        for (ItemAttributeValue value : values) {
                            if (!"false".equalsIgnoreCase(value.getValue())) {
                                alcoCache.addEgaisItem(value.getItem().getId());
                            }
                        }
                    }

                    attributesMapper = AttributesMapperDao.getInstance().getByType("ALCO_TYPE_ATTRIBUTE");
                    if (attributesMapper != null) {
                        List<ItemAttributeValue> values = ItemAttributeValuesDao.getInstance().getByType(attributesMapper.getServerId());
                        for (ItemAttributeValue value : values) {
                            // Type and percentage are stored as raw strings for every value, with
                            // no false check; a later value for the same item replaces an earlier
                            // one.
                            alcoCache.addAlcoType(value.getItem().getId(), value.getValue());
                        }
                    }

                    attributesMapper = AttributesMapperDao.getInstance().getByType("ALCO_PERCENTAGE_ATTRIBUTE");
                    if (attributesMapper != null) {
                        List<ItemAttributeValue> values = ItemAttributeValuesDao.getInstance().getByType(attributesMapper.getServerId());
                        for (ItemAttributeValue value : values) {
                            alcoCache.addAlocPercentage(value.getItem().getId(), value.getValue());
                        }
                    }
                    return alcoCache;

                }
        ).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
                .subscribe(
                (newCache) -> attributesCache = newCache
        );

    }

    private void refreshCalendar() {
        Observable.fromCallable(
                () -> {

                    // The calendar is built for the current moment, which also sets the cache's
                    // day key. The exceptional, year and week lists are queried for that date; the
                    // work, off and any-day lists take no date.
                    DateTime dateTime = new DateTime();
                    AlcoCalendarCache alcoCache = new AlcoCalendarCache(dateTime);
                    AlcoholSaleCalendarItemsDao alcoCalendarDao = AlcoholSaleCalendarItemsDao.getInstance();

                    alcoCache.setExceptional(alcoCalendarDao.getExceptional(dateTime));
                    alcoCache.setDateInYear(alcoCalendarDao.getDateInYear(dateTime));
                    alcoCache.setDateInWeek(alcoCalendarDao.getDateInWeek(dateTime));
                    alcoCache.setWorkDay(alcoCalendarDao.getWorkDay());
                    alcoCache.setOffDay(alcoCalendarDao.getOffDay());
                    alcoCache.setAnyDay(alcoCalendarDao.getAnyDay());

                    return alcoCache;
                }
        ).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(
                (newCache) -> calendarCache = newCache
        );
    }

    public boolean isAlco(@NotNull Item item) {
        return attributesCache.isAlcoItem(item.getId());
    }

    public boolean isEgais(@NotNull Item item) {
        return attributesCache.isEgaisItem(item.getId());
    }

    public String getAlcoType(@NotNull Item item) {
        return attributesCache.getAlcoType(item.getId());
    }

    public String getAlcoPercentage(@NotNull Item item) {
        return attributesCache.getAlcoPercentage(item.getId());
    }

    public boolean canSellAlco(long millis) {
        DateTime dateTime = new DateTime(millis);

        // The calendar is loaded asynchronously and may not be ready yet
        if (calendarCache != null && calendarCache.isValid(dateTime)) {
            return calendarCache.canSellAlco(dateTime);
        } else {
            // The reload is keyed to the current time, not to millis, so a time on another day
            // keeps finding the cache invalid and getting false. This call returns false whatever
            // the reload finds.
            refreshCalendar();
            return false;
        }
    }

}
