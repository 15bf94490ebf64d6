/*
 * Gives access to the stored Pos rows. The current POS comes from the inherited getLast, and the
 * device counts as activated when the table holds any row at all.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Pos;

public class PosDao extends BaseDao<Pos, String> {
    /**
     * Null until init runs.
     */
    private static PosDao INSTANCE;

    private PosDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Pos());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new PosDao(connectionSource);
    }

    public static PosDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Pos, String> getDao() throws SQLException {
        return (BaseDaoImpl<Pos, String>) DaoManager.createDao(connectionSource, Pos.class);
    }

    public Pos getCurrent() {
        return getLast();
    }

    public boolean isDeviceActivated() {
        try {
            // Activation is judged only by whether a first row exists; its content is not checked.
            // A query failure is logged and reported as not activated.
            return queryBuilder().queryForFirst() != null;
        } catch (SQLException e) {
            getLog().error("Failed to call isDeviceActivated", e);
            return false;
        }
    }
}
