/*
 * Keeps one shared DAO for discount rows keyed by String, created by init and read through
 * getInstance. It adds a lookup of all discounts of one DiscountType and a whole-table clear. Both
 * log SQL failures instead of throwing.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;

public class DiscountDao extends BaseDao<DiscountEntity, String> {
    /**
     * Null before init; each init call overwrites it.
     */
    private static DiscountDao INSTANCE;

    private DiscountDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DiscountEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DiscountDao(connectionSource);
    }

    public static DiscountDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DiscountEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DiscountEntity.class);
    }

    public List<DiscountEntity> queryForType(DiscountEntity.DiscountType discountType) {
        try {
            // Matches the enum value against the TYPE column and returns every matching row.
            return queryForEq("TYPE", discountType);
        } catch (SQLException e) {
            // The type goes into the log message, and an empty immutable list comes back, so
            // callers must not modify the result.
            getLog().error("Failed to query discounts of type {}", discountType, e);
            return Collections.emptyList();
        }
    }

    @Override
    public void deleteAll() {
        try {
            // clearTable deletes all discount rows while keeping the table. Failures are logged
            // and swallowed.
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            getLog().error("Failed to delete all", e);
        }
    }
}
