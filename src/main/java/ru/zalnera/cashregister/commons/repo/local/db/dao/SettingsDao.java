/*
 * Holds only the singleton setup and the ORMLite DAO binding for Settings. All reads and writes
 * come from the inherited BaseDao methods.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Settings;

public class SettingsDao extends BaseDao<Settings, String> {
    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static SettingsDao INSTANCE;
    private SettingsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Settings());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new SettingsDao(connectionSource);
    }

    public static SettingsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Settings, String> getDao() throws SQLException {
        return (BaseDaoImpl<Settings, String>) DaoManager.createDao(connectionSource, Settings.class);
    }
}
