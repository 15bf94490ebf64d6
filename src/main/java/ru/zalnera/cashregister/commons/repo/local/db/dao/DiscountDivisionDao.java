/*
 * Keeps one shared DAO for discount division rows keyed by String, built by init and fetched with
 * getInstance. Rows are linked to a discount through the DISCOUNT_ID column: one method reads the
 * rows for a discount id, another deletes them given the discount entity, and a third clears the
 * whole table. Each method catches SQLException, logs it and carries on.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountDivisionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;

public class DiscountDivisionDao extends BaseDao<DiscountDivisionEntity, String> {
    /**
     * Null until init has run; each init call replaces the instance seen by getInstance.
     */
    private static DiscountDivisionDao INSTANCE;

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DiscountDivisionDao(connectionSource);
    }

    public static DiscountDivisionDao getInstance() {
        return INSTANCE;
    }

    private DiscountDivisionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DiscountDivisionEntity());
    }

    @Override
    public BaseDaoImpl<DiscountDivisionEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DiscountDivisionEntity.class);
    }

    @Override
    public void deleteAll() {
        try {
            // Removes every row and keeps the table schema. An error is logged, not rethrown.
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            getLog().error("Failed to delete all", e);
        }
    }

    public List<DiscountDivisionEntity> queryForDiscount(String discountId) {
        try {
            // Takes the raw id string rather than a DiscountEntity, unlike deleteForDiscount
            // below.
            return queryForEq("DISCOUNT_ID", discountId);
        } catch (SQLException e) {
            getLog().error("Failed to query discount divisions", e);
            // On failure the caller gets a new, empty, mutable ArrayList.
            return new ArrayList<>();
        }
    }

    public void deleteForDiscount(DiscountEntity discount) {
        try {
            final DeleteBuilder<DiscountDivisionEntity, String> deleteBuilder = deleteBuilder();
            // Uses the discount's id as the DISCOUNT_ID value. A null discount raises
            // NullPointerException, which escapes the SQLException handler.
            deleteBuilder.where().eq("DISCOUNT_ID", discount.getId());
            deleteBuilder.delete();
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            getLog().error("Failed to delete discount division data", e);
        }
    }
}
