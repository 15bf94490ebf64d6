/*
 * Records for each synchronised data domain when it was last updated and with which checksum, one
 * LastSync row per domain. The row key is one of the integer domain constants rather than a
 * generated value, so the table holds at most one row per domain.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "LastSync")
public class LastSync implements DbModel {

    /**
     * These values also serve as primary keys of stored rows, so changing a number orphans the
     * existing row for that domain.
     */
    public static final int SETTINGS = 0;
    public static final int CATEGORIES = 1;
    public static final int CATALOG = 2;
    public static final int ACCOUNTS = 3;
    public static final int PRICES = 4;
    public static final int FULL_SYNC = 5;
    public static final int DISCOUNTS = 6;
    public static final int DOCUMENTS = 7;
    public static final int SURVEY = 8;

    public static final String DOMAIN_TYPE = "DOMAIN_TYPE";
    public static final String LAST_UPDATE_DATE = "LAST_UPDATE_DATE";
    public static final String LAST_UPDATE_CHECKSUM = "LAST_UPDATE_CHECKSUM";

    /**
     * use domain types above;
     */
    @DatabaseField(id = true, columnName = DOMAIN_TYPE)
    private int id;

    /**
     * A plain long with no conversion; its unit is whatever callers store.
     */
    @DatabaseField(columnName = LAST_UPDATE_DATE)
    private long lastUpdateDate;

    @DatabaseField(columnName = LAST_UPDATE_CHECKSUM)
    private String checksum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return DOMAIN_TYPE;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
