/*
 * Holds a single TaxesDao for tax rows, created by init and returned by getInstance. It defines no
 * queries beyond the ORMLite DAO that getDao builds for Tax.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;

public class TaxesDao extends BaseDao<Tax, String> {
    private static TaxesDao INSTANCE;

    /**
     * Protected, so subclasses can build their own instance.
     */
    protected TaxesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Tax());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new TaxesDao(connectionSource);
    }

    public static TaxesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Tax, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, Tax.class);
    }

}
