/*
 * Singleton DAO for FiasEntity rows keyed by String, created only through init. Its deleteAll
 * empties the mapped table through ORMLite TableUtils.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.FiasEntity;

public class FiasDao extends BaseDao<FiasEntity, String> {

    private static FiasDao INSTANCE;

    private FiasDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new FiasEntity());
    }

    public static void init(@NotNull final ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new FiasDao(connectionSource);
    }

    public static FiasDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<FiasEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, FiasEntity.class);
    }

    /**
     * Replaces the inherited deleteAll with TableUtils.clearTable on the mapped data class. A
     * SQLException is logged and swallowed, so callers get no sign that rows may remain.
     */
    @Override
    public void deleteAll() {
        try {
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            getLog().error("Failed to delete all", e);
        }
    }
}
