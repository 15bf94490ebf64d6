/*
 * Gives access to tax-total rows through a static instance created by init. It adds no queries of
 * its own, so all reads and writes go through the inherited BaseDao methods and the ORMLite DAO
 * that getDao returns.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;

public class TaxTotalsDao extends BaseDao<TaxTotal, String> {
    /**
     * Null until init is called.
     */
    private static TaxTotalsDao INSTANCE;

    TaxTotalsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new TaxTotal());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new TaxTotalsDao(connectionSource);
    }

    public static TaxTotalsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<TaxTotal, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, TaxTotal.class);
    }
}
