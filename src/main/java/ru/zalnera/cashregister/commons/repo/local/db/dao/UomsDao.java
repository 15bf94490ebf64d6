/*
 * Supplies the single UomsDao for unit-of-measure rows. init builds it from a connection source,
 * and getInstance hands it out or returns null until init has run. No queries are added beyond the
 * ORMLite DAO that getDao creates.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Uom;

public class UomsDao extends BaseDao<Uom, String> {
    private static UomsDao INSTANCE;

    private UomsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Uom());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new UomsDao(connectionSource);
    }

    public static UomsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Uom, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, Uom.class);
    }
}
