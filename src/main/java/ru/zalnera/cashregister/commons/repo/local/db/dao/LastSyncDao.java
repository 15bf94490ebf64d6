package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.LastSync;

/**
 * Stores one row per sync domain, and the domain type number is the row id.
 */
public class LastSyncDao extends BaseDao<LastSync, Integer> {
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

    @NotNull
    public LastSync getSettings() {
        // Type numbers used here are 0 settings, 1 categories, 2 items, 3 accounts, 4 prices, 5
        // full sync, 6 discounts, 7 documents and 8 survey. The update methods below must use the
        // same numbers.
        return getByType(0);
    }

    @NotNull
    public LastSync getCategories() {
        return getByType(1);
    }

    @NotNull
    public LastSync getItems() {
        return getByType(2);
    }

    @NotNull
    public LastSync getAccounts() {
        return getByType(3);
    }

    @NotNull
    public LastSync getPrices() {
        return getByType(4);
    }

    @NotNull
    public LastSync getDocuments() {
        return getByType(7);
    }

    @NotNull
    public LastSync getSurvey() {
        return getByType(8);
    }

    @NotNull
    public LastSync getAll() {
        return getByType(5);
    }

    public void updateSettingsLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(0, lastSyncTime, null);
    }

    @NotNull
    public LastSync getDiscounts() {
        return getByType(6);
    }

    public void updateCategoriesLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(1, lastSyncTime, null);
    }

    public void updateItemsLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(2, lastSyncTime, null);
    }

    public void updateAccountsLastSync(String hash) throws SQLException {
        // Accounts are tracked by a hash rather than a time, so the date is stored as -1.
        updateLastSyncByType(3, -1, hash);
    }

    public void updatePricesLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(4, lastSyncTime, null);
    }

    public void updateDiscountsLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(6, lastSyncTime, null);
    }

    public void updateDocumentsLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(7, lastSyncTime, null);
    }

    public void updateSurveyLastSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(8, lastSyncTime, null);
    }

    public void updateFirstSync(long lastSyncTime) throws SQLException {
        updateLastSyncByType(5, lastSyncTime, null);
    }

    /**
     * createOrUpdate overwrites the whole row, so passing null clears any checksum stored earlier.
     */
    private void updateLastSyncByType(int type, long timestamp, String checksum) throws SQLException {
        LastSync domainUpdate = new LastSync();
        domainUpdate.setId(type);
        domainUpdate.setLastUpdateDate(timestamp);
        domainUpdate.setChecksum(checksum);
        getDao().createOrUpdate(domainUpdate);
    }

    /**
     * Never returns null. A domain that has never been synced gets a placeholder with date -1 and
     * an empty checksum, which is not saved.
     */
    @NotNull
    private LastSync getByType(int type) {
        LastSync domainUpdate = queryForId(type);
        if (domainUpdate == null) {
            domainUpdate = new LastSync();
            domainUpdate.setLastUpdateDate(-1);
            domainUpdate.setChecksum("");
            domainUpdate.setId(type);
        }
        return domainUpdate;
    }

    /**
     * Looks up the full-sync row by its DOMAIN_TYPE column and returns -1 when it is absent. Query
     * errors propagate to the caller instead of being replaced.
     */
    public long getFullSyncTimeStrict() throws SQLException {
        LastSync value = getDao().queryBuilder().where().eq("DOMAIN_TYPE", 5).queryForFirst();
        return value == null ? -1L : value.getLastUpdateDate();
    }

    /**
     * Returns true only when a full-sync row has been stored.
     */
    public boolean isFullySynced() {
        return queryForId(5) != null;
    }
}
