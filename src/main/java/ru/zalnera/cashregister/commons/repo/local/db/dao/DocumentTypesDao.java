/*
 * Looks up document types by name in the table mapped to DocumentType, keeping recent hits in a
 * six-entry LRU cache that belongs to each DAO instance. init sets a static instance, while the
 * package-private constructor lets a session build its own.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentType;
import ru.zalnera.cashregister.commons.utils.LruCache;

public class DocumentTypesDao extends BaseDao<DocumentType, String> {

    private static DocumentTypesDao INSTANCE;

    /**
     * Holds at most six names. Names that are not found are never cached, so each such lookup goes
     * to the database again.
     */
    private final LruCache<String, DocumentType> cache = new LruCache<>(6);

    DocumentTypesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DocumentType());
    }

    public static void init(@NotNull final ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DocumentTypesDao(connectionSource);
    }

    public static DocumentTypesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DocumentType, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DocumentType.class);
    }

    @NotNull
    public DocumentType getByName(@NotNull String name) {
        DocumentType entity = cache.get(name);
        if (entity == null) {
            try {
                entity = queryForFirst(queryBuilder().where().eq("DOC_TYPE_NAME", name).prepare());
                if (entity != null) cache.put(name, entity);
            } catch (SQLException e) {
                // A SQLException is logged and then falls through to the not-found exception
                // below, so the caller gets a RuntimeException either way.
                getLog().error("Failed to get by name {}", name, e);
            }
        }
        if (entity == null) throw new RuntimeException("Document type with name " + name + " is not found");
        return entity;
    }
}
