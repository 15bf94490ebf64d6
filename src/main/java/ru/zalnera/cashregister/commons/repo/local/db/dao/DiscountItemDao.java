/*
 * Keeps one shared DAO for discount item rows. Unlike its sibling discount DAOs, it uses an
 * Integer primary key. init builds the instance and getInstance returns it, null until then. Items
 * belong to a discount through DISCOUNT_ID, so this DAO can read them by discount id, delete them
 * given the discount entity, or clear the table. SQL failures are logged rather than thrown.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountItemEntity;

public class DiscountItemDao extends BaseDao<DiscountItemEntity, Integer> {
    /**
     * Null before init; overwritten on each init call.
     */
    private static DiscountItemDao INSTANCE;

    private DiscountItemDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DiscountItemEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DiscountItemDao(connectionSource);
    }

    public static DiscountItemDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DiscountItemEntity, Integer> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DiscountItemEntity.class);
    }

    @Override
    public void deleteAll() {
        try {
            // clearTable deletes all item rows but not the table itself.
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            getLog().error("Failed to delete all", e);
        }
    }

    public List<DiscountItemEntity> queryForDiscountId(String discountId) {
        try {
            // Returns every item whose DISCOUNT_ID equals the given string.
            return queryForEq("DISCOUNT_ID", discountId);
        } catch (SQLException e) {
            getLog().error("Failed to find DiscountItemEntities for discount id {}", discountId, e);
            // The id is logged with the error, and an empty immutable list is returned, so callers
            // must not add to it.
            return Collections.emptyList();
        }
    }

    public void deleteForDiscount(DiscountEntity discount) {
        try {
            final DeleteBuilder<DiscountItemEntity, Integer> deleteBuilder = deleteBuilder();
            // The discount entity's id is the match value. A null discount throws
            // NullPointerException, which is not an SQLException and so is not caught.
            deleteBuilder.where().eq("DISCOUNT_ID", discount.getId());
            deleteBuilder.delete();
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            getLog().error("Failed to delete discount item data", e);
        }
    }
}
