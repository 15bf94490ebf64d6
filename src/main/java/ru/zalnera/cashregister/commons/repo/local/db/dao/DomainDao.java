/*
 * Singleton DAO for Domain rows keyed by Long. The constructor is private, so init is the only way
 * to create it, and getInstance returns null until init has run.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Domain;

public class DomainDao extends BaseDao<Domain, Long> {

    private static DomainDao INSTANCE;

    private DomainDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Domain());
    }

    public static void init(@NotNull final ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DomainDao(connectionSource);
    }

    public static DomainDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Domain, Long> getDao() throws SQLException {
        // Asks DaoManager for the Domain DAO on the stored connection source each time it is
        // called.
        return DaoManager.createDao(connectionSource, Domain.class);
    }
}
