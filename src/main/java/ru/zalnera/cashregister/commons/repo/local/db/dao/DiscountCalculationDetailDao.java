/*
 * Keeps one shared DAO for discount calculation detail rows keyed by String, set up by init and
 * fetched with getInstance. Besides the inherited operations, it can wipe the whole table or
 * remove only the rows of one discount by matching the DISCOUNT_ID column. Both operations log an
 * SQLException and return normally, so a caller gets no signal that rows may have survived.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountCalculationDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;

public class DiscountCalculationDetailDao extends BaseDao<DiscountCalculationDetailEntity, String> {
    /**
     * Null until init runs; a second init swaps in a fresh DAO for any later getInstance caller.
     */
    private static DiscountCalculationDetailDao INSTANCE;

    private DiscountCalculationDetailDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DiscountCalculationDetailEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DiscountCalculationDetailDao(connectionSource);
    }

    public static DiscountCalculationDetailDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DiscountCalculationDetailEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DiscountCalculationDetailEntity.class);
    }

    @Override
    public void deleteAll() {
        try {
            // clearTable removes every row but leaves the table and its columns in place.
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            // The error is only logged, so a caller continues as if the table were empty.
            getLog().error("Failed to delete all", e);
        }
    }

    public void deleteForDiscount(DiscountEntity discount) {
        try {
            final DeleteBuilder<DiscountCalculationDetailEntity, String> deleteBuilder = deleteBuilder();
            // The discount's id is the value compared. A null discount throws NullPointerException
            // here, which the SQLException handler does not catch.
            deleteBuilder.where().eq("DISCOUNT_ID", discount.getId());
            deleteBuilder.delete();
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            getLog().error("Failed to delete discount calc details", e);
        }
    }
}
