/*
 * Stores Price rows and can bulk-delete the prices that belong to one item. Unlike the delete in
 * ItemsDao, deleteForItem passes SQLException on to the caller instead of logging it.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;

public class PricesDao extends BaseDao<Price, String> {
    /**
     * Null until init runs.
     */
    private static PricesDao INSTANCE;

    private PricesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Price());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new PricesDao(connectionSource);
    }

    public static PricesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Price, String> getDao() throws SQLException {
        return (BaseDaoImpl<Price, String>) DaoManager.createDao(connectionSource, Price.class);
    }

    /**
     * Deletes every price whose ITEM_ID refers to the given item, so an item with three price rows
     * loses all three. When no rows match, nothing is deleted and no error results.
     */
    public void deleteForItem(Item item) throws SQLException {
        DeleteBuilder<Price, String> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("ITEM_ID", item);
        deleteBuilder.delete();
    }
}
