/*
 * Keeps one shared DAO for DocumentLine rows keyed by String, built by init and fetched via
 * getInstance. It adds two reads: all lines of a given document, and all lines whose ALCO_BARCODE
 * matches a string. Both build their query on the ORMLite DAO from getDao, and on an SQLException
 * both log and return an empty mutable list.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;

public class DocumentLinesDao extends BaseDao<DocumentLine, String>{
    private static DocumentLinesDao INSTANCE;

    /**
     * Package access, so classes in this package can create more instances beside the one init
     * stores.
     */
    DocumentLinesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new DocumentLine());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new DocumentLinesDao(connectionSource);
    }

    public static DocumentLinesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<DocumentLine, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, DocumentLine.class);
    }

    public List<DocumentLine> forDocument(Document document) {
        try {
            // The whole Document object, not an id string, is the value compared against
            // DOCUMENT_ID.
            return getDao()
                    .queryBuilder()
                    .where()
                    .eq("DOCUMENT_ID", document)
                    .query();
        } catch (SQLException e) {
            getLog().error("Failed to call forDocument for document {}", document, e);
            // On failure the document is logged and the caller gets a new, empty, mutable list.
            return new ArrayList<>();
        }
    }

    public List<DocumentLine> getDocumentFromBarCode(String barcode) throws SQLException {
        try {
            return getDao()
                    .queryBuilder()
                    .where()
                    .eq("ALCO_BARCODE", new SelectArg(barcode))
                    .query();
        } catch (SQLException e) {
            getLog().error("Failed to call getDocumentFromBarCode for document {}", barcode, e);
            // The barcode goes into the log message, and a new empty list is returned instead of
            // the exception reaching the caller.
            return new ArrayList<>();
        }
    }
}
