/*
 * Reads all subscription rows in two ways. The strict variant lets SQLException reach the caller;
 * the lenient one logs it and returns an empty list. The protected constructor accepts any DbModel
 * so subclasses can supply their own model, while init uses the private one with a fresh
 * SubscriptionsEntity.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DbModel;
import ru.zalnera.cashregister.commons.repo.local.db.model.SubscriptionsEntity;

public class SubscriptionsDao extends BaseDao<SubscriptionsEntity, String> {
    private static SubscriptionsDao INSTANCE;

    @Override
    public BaseDaoImpl<SubscriptionsEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, SubscriptionsEntity.class);
    }

    /**
     * For subclasses that pass a model other than SubscriptionsEntity.
     */
    protected SubscriptionsDao(ConnectionSource connectionSource, DbModel dbModel) throws SQLException {
        super(connectionSource, dbModel);
    }

    private SubscriptionsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new SubscriptionsEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new SubscriptionsDao(connectionSource);
    }

    public static SubscriptionsDao getInstance() {
        return INSTANCE;
    }


    /**
     * Applies no filter or ordering, so rows come back in whatever order the database returns.
     */
    public List<SubscriptionsEntity> getSubscriptionsStrict() throws SQLException {
        return getDao().queryBuilder().query();
    }

    public List<SubscriptionsEntity> getSubscriptions() {
        try {
            return getDao().queryBuilder().query();
        } catch (SQLException e) {
            getLog().error("No found  Survey messages", e);
            // A fresh ArrayList, so callers may add to the fallback result.
            return new ArrayList<>();
        }
    }
}
