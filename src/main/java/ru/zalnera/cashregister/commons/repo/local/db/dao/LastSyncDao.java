/*
 * Records the progress of each sync domain as one LastSync row, whose id is the domain's integer
 * type constant. Each public getter returns a non-null LastSync. When no row exists, it returns a
 * placeholder that is not stored, with date -1 and an empty checksum. The update methods upsert
 * the row. Accounts store a hash with date -1, while every other domain stores a timestamp. A
 * stored FULL_SYNC row is what marks the device as fully synced.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.LastSync;

public class LastSyncDao extends BaseDao<LastSync, Integer> {
    /**
     * Null until init runs.
     */
    private static LastSyncDao INSTANCE;
    private LastSyncDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new LastSync());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new LastSyncDao(connectionSource);
    }

    public static LastSyncDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<LastSync, Integer> getDao() throws SQLException {
        return (BaseDaoImpl<LastSync, Integer>) DaoManager.createDao(connectionSource, LastSync.class);
    }

    /**
     * Each typed getter forwards to getByType with its domain constant, so a domain that was never
     * synced reads as date -1.
     */
    @NotNull
    public LastSync getSettings() {
        return getByType(LastSync.SETTINGS);
    }

    @NotNull
    public LastSync getCategories() {
        return getByType(LastSync.CATEGORIES);
    }

    @NotNull
    public LastSync getItems() {
        return getByType(LastSync.CATALOG);
    }

    @NotNull
    public LastSync getAccounts() {
        return getByType(LastSync.ACCOUNTS);
    }

    @NotNull
    public LastSync getPrices() {
        return getByType(LastSync.PRICES);
    }

    @NotNull
    public LastSync getDocuments() {
        return getByType(LastSync.DOCUMENTS);
    }

    @NotNull
    public LastSync getSurvey() {
        return getByType(LastSync.SURVEY);
    }

    @NotNull
    public LastSync getAll() {
        return getByType(LastSync.FULL_SYNC);
    }

    public void updateSettingsLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(LastSync.SETTINGS, lastSyncTime, null);
    }

    @NotNull
    public LastSync getDiscounts() {
        return getByType(LastSync.DISCOUNTS);
    }

    public void updateCategoriesLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(LastSync.CATEGORIES, lastSyncTime, null);
    }

    public void updateItemsLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(LastSync.CATALOG, lastSyncTime, null);
    }

    /**
     * The accounts domain is tracked by content hash, not by time, so the date is stored as -1.
     */
    public void updateAccountsLastSync(String hash) throws SQLException {
        updateLastSyncByType(LastSync.ACCOUNTS, -1, hash);
    }

    public void updatePricesLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(LastSync.PRICES, lastSyncTime, null);
    }

    public void updateDiscountsLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(LastSync.DISCOUNTS, lastSyncTime, null);
    }

    public void updateDocumentsLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(LastSync.DOCUMENTS, lastSyncTime, null);
    }

    public void updateSurveyLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(LastSync.SURVEY, lastSyncTime, null);
    }

    /**
     * Writes the FULL_SYNC row; from then on isFullySynced returns true and getFullSyncTimeStrict
     * returns this time.
     */
    public void updateFirstSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(LastSync.FULL_SYNC, lastSyncTime, null);
    }

    /**
     * Builds a fresh entity and upserts it by id. Every field is overwritten, so passing a null
     * checksum clears any checksum stored earlier for that type.
     */
    private void updateLastSyncByType(int type, long timestamp, String checksum) throws SQLException {
        LastSync domainUpdate = new LastSync();
        domainUpdate.setId(type);
        domainUpdate.setLastUpdateDate(timestamp);
        domainUpdate.setChecksum(checksum);
        getDao().createOrUpdate(domainUpdate);
    }

    @NotNull
    private LastSync getByType(int type) {
        // A missing row is handled below as "never synced" rather than as an error.
        LastSync domainUpdate = queryForId(type);
        if (domainUpdate == null) {
            // The placeholder stays in memory only; a later getter call builds a new one until an
            // update stores the row.
            domainUpdate = new LastSync();
            domainUpdate.setLastUpdateDate(-1);
            domainUpdate.setChecksum("");
            domainUpdate.setId(type);
        }
        return domainUpdate;
    }

    /**
     * Unlike getAll, this queries by the DOMAIN_TYPE column and lets SQLException reach the
     * caller. It returns -1 when there is no row, matching the placeholder's date.
     */
    public long getFullSyncTimeStrict() throws SQLException {
        LastSync value = getDao().queryBuilder().where().eq(LastSync.DOMAIN_TYPE, LastSync.FULL_SYNC).queryForFirst();
        return value == null ? -1L : value.getLastUpdateDate();
    }

    /**
     * Returns true only when a full-sync row has been stored.
     */
    public boolean isFullySynced() {
        return queryForId(LastSync.FULL_SYNC) != null;
    }
}
