/*
 * Keeps one shared DAO for division rows keyed by String, built by init and read back through
 * getInstance, which returns null until init has run. Besides the inherited operations, it adds
 * only a whole-table clear that logs any SQL failure instead of throwing.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DivisionEntity;

public class DivisionDao extends BaseDao<DivisionEntity, String> {
    /**
     * Null before init; each init call replaces it.
     */
    private static DivisionDao INSTANCE;

    private DivisionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DivisionEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DivisionDao(connectionSource);
    }

    public static DivisionDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DivisionEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DivisionEntity.class);
    }

    @Override
    public void deleteAll() {
        try {
            // clearTable removes every division row but keeps the table. An error is only logged,
            // so a caller cannot tell whether rows remain.
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            getLog().error("Failed to delete all", e);
        }
    }
}
