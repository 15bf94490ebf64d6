/*
 * Keeps one shared DAO for DivisionTaxMode rows keyed by String, created by init and returned by
 * getInstance, which is null before init. It adds nothing beyond its inherited operations and the
 * ORMLite DAO lookup.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DivisionTaxMode;

public class DivisionTaxModeDao extends BaseDao<DivisionTaxMode, String> {
    /**
     * Null until init runs; overwritten on each init call.
     */
    private static DivisionTaxModeDao INSTANCE;

    private DivisionTaxModeDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DivisionTaxMode());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DivisionTaxModeDao(connectionSource);
    }

    public static DivisionTaxModeDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DivisionTaxMode, String> getDao() throws SQLException {
        // DaoManager caches per connection source and class, so repeated calls hand back the same
        // ORMLite DAO.
        return DaoManager.createDao(connectionSource, DivisionTaxMode.class);
    }
}
