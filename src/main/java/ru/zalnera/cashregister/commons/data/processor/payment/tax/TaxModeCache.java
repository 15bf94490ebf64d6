/*
 * Resolves the tax mode in force on a date and keeps the last answer between calls. getTaxMode
 * reads the last sync time from LastSyncDao and compares it and the requested date against the
 * values it saw before. It drops the cached mode when data was re-synced or the date moved
 * forward. It then looks first at division tax modes and only then at company tax modes. The
 * fields lastSync, lastDate and selectedTaxMode are shared across calls and updated on every call.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.tax;

import java.util.List;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.repo.local.db.dao.CompanyTaxModeDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DivisionTaxModeDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.CompanyTaxMode;
import ru.zalnera.cashregister.commons.repo.local.db.model.DivisionTaxMode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;

public class TaxModeCache {

    private final CompanyTaxModeDao companyTaxModeDao;
    private final DivisionTaxModeDao divisionTaxModeDao;
    private final LastSyncDao lastSyncDao;

    private long lastSync;
    private LocalDate lastDate;
    private Item.TaxMode selectedTaxMode;

    public TaxModeCache(CompanyTaxModeDao companyTaxModeDao,
                        DivisionTaxModeDao divisionTaxModeDao,
                        LastSyncDao lastSyncDao) {
        this.companyTaxModeDao = companyTaxModeDao;
        this.divisionTaxModeDao = divisionTaxModeDao;
        this.lastSyncDao = lastSyncDao;
    }

    public Item.TaxMode getTaxMode(LocalDate date) {
        long lastSyncDate = lastSyncDao.getSettings().getLastUpdateDate();

        // The first call, a newer sync or a later date clears the cache. An earlier or equal date
        // with no new sync keeps the cached mode.
        if (isCacheInvalid(date, lastSyncDate)) {
            selectedTaxMode = null;
        }
        // update cache
        this.lastSync = lastSyncDate;
        // These values are recorded before the lookup, so the next call compares against this date
        // even when the date went backwards.
        this.lastDate = date;

        // A null result is not remembered: if neither source has an active mode, the next call
        // queries both again.
        if (selectedTaxMode == null) {
            selectedTaxMode = findDivisionTaxMode(date);
        }

        if (selectedTaxMode == null) {
            selectedTaxMode = findCompanyTaxMode(date);
        }

        return selectedTaxMode;
    }

    private Item.TaxMode findCompanyTaxMode(LocalDate date) {
        // The list is ordered newest start first, so the first mode whose start date is not after
        // the date is the most recently started one. Company modes have no end date check.
        List<CompanyTaxMode> companyTaxModes = companyTaxModeDao.queryForAllDescendingByStartDate();
        for (CompanyTaxMode taxMode : companyTaxModes) {
            if (isActive(taxMode, date)) {
                return taxMode.getTaxMode();
            }
        }
        return null;
    }

    private Item.TaxMode findDivisionTaxMode(LocalDate date) {
        // Unlike the company lookup, this query sets no ordering, so the first active entry in
        // whatever order is returned wins.
        List<DivisionTaxMode> divisionTaxModes = divisionTaxModeDao.queryForAll();
        for (DivisionTaxMode taxMode : divisionTaxModes) {
            if (isActive(taxMode, date)) {
                return taxMode.getSpecialTaxMode();
            }
        }
        return null;
    }

    private boolean isCacheInvalid(LocalDate date, long lastSyncDate) {
        return (lastDate == null || lastSyncDate > lastSync || date.isAfter(lastDate));
    }

    private boolean isActive(CompanyTaxMode companyTaxMode, LocalDate date) {

        LocalDate startDate = new LocalDate(companyTaxMode.getStartDate());

        return !date.isBefore(startDate);
    }

    /**
     * A mode is active from its start date through its end date, both inclusive, and a null end
     * date leaves the mode open-ended.
     */
    private boolean isActive(DivisionTaxMode divTaxMode, LocalDate date) {

        LocalDate startDate = new LocalDate(divTaxMode.getStartDate());
        LocalDate endDate = divTaxMode.getEndDate() != null ? new LocalDate(divTaxMode.getEndDate()) : null;
        if (date.isBefore(startDate)) {
            return false;
        }
        return endDate == null || !date.isAfter(endDate);

    }
}
