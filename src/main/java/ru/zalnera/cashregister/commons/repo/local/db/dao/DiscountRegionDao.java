/*
 * Keeps one shared DAO for discount region rows keyed by String, created by init and returned by
 * getInstance. Regions hang off a discount through DISCOUNT_ID, and this DAO can delete the
 * regions of a discount entity, read them by discount id, or clear the table. Every method logs an
 * SQLException and returns instead of rethrowing.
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

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountRegionEntity;

public class DiscountRegionDao extends BaseDao<DiscountRegionEntity, String> {
    /**
     * Null until init runs; each init call replaces it.
     */
    private static DiscountRegionDao INSTANCE;

    private DiscountRegionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DiscountRegionEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DiscountRegionDao(connectionSource);
    }

    public static DiscountRegionDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DiscountRegionEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DiscountRegionEntity.class);
    }

    @Override
    public void deleteAll() {
        try {
            // Deletes every region row and keeps the table. An error is only logged.
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            getLog().error("Failed to delete all", e);
        }
    }

    public void deleteForDiscount(DiscountEntity discount) {
        try {
            final DeleteBuilder<DiscountRegionEntity, String> deleteBuilder = deleteBuilder();
            // Matches on the discount's id. Passing null throws NullPointerException, which
            // escapes this handler.
            deleteBuilder.where().eq("DISCOUNT_ID", discount.getId());
            deleteBuilder.delete();
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            getLog().error("Failed to delete discount regions", e);
        }
    }

    public List<DiscountRegionEntity> queryForDiscount(String discountId) {
        try {
            // Reads by raw id string, unlike deleteForDiscount, which takes the entity.
            return queryForEq("DISCOUNT_ID", discountId);
        } catch (SQLException e) {
            getLog().error("Failed to query discount entity", e);
            // On failure the caller receives a new, empty, mutable list.
            return new ArrayList<>();
        }
    }
}
