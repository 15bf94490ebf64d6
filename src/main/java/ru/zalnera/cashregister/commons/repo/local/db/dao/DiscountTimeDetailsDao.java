/*
 * Keeps one shared DAO for discount time detail rows keyed by String, set up by init and read via
 * getInstance. Besides the inherited operations, it can clear the table or delete the time details
 * tied to one discount through the DISCOUNT_ID column. Both log and swallow SQLException.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountTimeDetailEntity;

public class DiscountTimeDetailsDao extends BaseDao<DiscountTimeDetailEntity, String> {
    /**
     * Null until init; replaced on every init call.
     */
    private static DiscountTimeDetailsDao INSTANCE;

    private DiscountTimeDetailsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DiscountTimeDetailEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DiscountTimeDetailsDao(connectionSource);
    }

    public static DiscountTimeDetailsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DiscountTimeDetailEntity, String> getDao() throws SQLException {
        return null;
    }

    @Override
    public void deleteAll() {
        try {
            // Deletes all time detail rows while keeping the table. Errors are logged, not thrown.
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            getLog().error("Failed to delete all", e);
        }
    }

    public void deleteForDiscount(DiscountEntity discount) {
        try {
            final DeleteBuilder<DiscountTimeDetailEntity, String> deleteBuilder = deleteBuilder();
            // Filters on the discount's id. A null discount causes NullPointerException, outside
            // what the handler catches.
            deleteBuilder.where().eq("DISCOUNT_ID", discount.getId());
            deleteBuilder.delete();
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            getLog().error("Failed to delete discount time details", e);
        }
    }
}
