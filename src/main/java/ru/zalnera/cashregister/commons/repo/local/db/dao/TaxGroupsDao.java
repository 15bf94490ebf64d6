/*
 * Lists all tax groups and finds one by name, through the static instance that init creates.
 * Failures never reach callers: getAll returns an empty list and findTaxGroupByName returns null.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;

public class TaxGroupsDao extends BaseDao<TaxGroup, String> {
    private static TaxGroupsDao INSTANCE;
    /**
     * A class-level slf4j logger used by getAll, separate from the getLog() used elsewhere.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TaxGroupsDao.class);


    TaxGroupsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new TaxGroup());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new TaxGroupsDao(connectionSource);
    }

    public static TaxGroupsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<TaxGroup, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, TaxGroup.class);
    }

    public List<TaxGroup> getAll() {
        List<TaxGroup> tax;
        try {
            tax = queryBuilder().query();
        } catch (SQLException e) {
            // Logs only the exception message, at debug level, without the stack trace.
            LOG.debug(e.getMessage());
            tax = new ArrayList<>();
        }
        return tax;
    }

    public TaxGroup findTaxGroupByName(String taxName) {
        try {
            // Returns the first row with that name, or null. A query failure also gives null and
            // is not logged.
            return getDao().queryBuilder().where().eq("TAX_GROUP_NAME", taxName).queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }
}
