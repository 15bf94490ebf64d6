/*
 * Keeps one shared DAO for discount set item detail rows keyed by String. init builds it from a
 * ConnectionSource and getInstance returns it, which is null before init. Beyond the inherited
 * operations, it can clear the whole table or delete the details of one discount by its
 * DISCOUNT_ID. SQL errors are logged, and the call returns normally.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountSetItemDetailEntity;

public class DiscountSetItemDetailDao extends BaseDao<DiscountSetItemDetailEntity, String> {
    /**
     * Null before init; each init call installs a new DAO.
     */
    private static DiscountSetItemDetailDao INSTANCE;

    private DiscountSetItemDetailDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DiscountSetItemDetailEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DiscountSetItemDetailDao(connectionSource);
    }

    public static DiscountSetItemDetailDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DiscountSetItemDetailEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DiscountSetItemDetailEntity.class);
    }

    @Override
    public void deleteAll() {
        try {
            // clearTable empties the table without dropping it. A failure leaves rows in place and
            // is only logged.
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            getLog().error("Failed to delete all", e);
        }
    }

    public void deleteForDiscount(DiscountEntity discount) {
        try {
            final DeleteBuilder<DiscountSetItemDetailEntity, String> deleteBuilder = deleteBuilder();
            // The discount's id is compared against DISCOUNT_ID. A null discount throws
            // NullPointerException, which the SQLException handler does not catch.
            deleteBuilder.where().eq("DISCOUNT_ID", discount.getId());
            deleteBuilder.delete();
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            getLog().error("Failed to delete discount set item details", e);
        }
    }
}
