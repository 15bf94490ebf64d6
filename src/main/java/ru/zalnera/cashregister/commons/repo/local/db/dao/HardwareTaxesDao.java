/*
 * Singleton DAO for HardwareTax rows keyed by Long, set up by init. The constructor is protected,
 * so code in this package and subclasses can build further instances on any connection source.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.HardwareTax;

public class HardwareTaxesDao extends BaseDao<HardwareTax, Long> {

    private static HardwareTaxesDao INSTANCE;

    protected HardwareTaxesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new HardwareTax());
    }

    public static void init(@NotNull final ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new HardwareTaxesDao(connectionSource);
    }

    /**
     * Returns null until init has run.
     */
    public static HardwareTaxesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<HardwareTax, Long> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, HardwareTax.class);
    }
}
