/*
 * Keeps one shared DAO for DocumentLineTax rows keyed by String. init creates the instance and
 * getInstance returns it, null until init runs. No queries are added beyond the inherited ones.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLineTax;

public class DocumentLineTaxesDao extends BaseDao<DocumentLineTax, String> {
    private static DocumentLineTaxesDao INSTANCE;

    /**
     * The constructor has package access, not private, so other classes in this package can build
     * instances apart from the one held by init.
     */
    DocumentLineTaxesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DocumentLineTax());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DocumentLineTaxesDao(connectionSource);
    }

    public static DocumentLineTaxesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DocumentLineTax, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DocumentLineTax.class);
    }
}
