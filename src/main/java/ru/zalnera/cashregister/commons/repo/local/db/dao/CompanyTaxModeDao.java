/*
 * Keeps one shared DAO for CompanyTaxMode rows keyed by String. init builds it from a
 * ConnectionSource and getInstance hands it out, so init must run before any caller asks for it.
 * Besides the inherited operations, it offers one read that lists every tax mode with the newest
 * start date first.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.CompanyTaxMode;

public class CompanyTaxModeDao extends BaseDao<CompanyTaxMode, String> {
    /**
     * Null until init runs. Each later init call replaces it with a new DAO bound to the given
     * connection source.
     */
    private static CompanyTaxModeDao INSTANCE;

    private CompanyTaxModeDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new CompanyTaxMode());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new CompanyTaxModeDao(connectionSource);
    }

    public static CompanyTaxModeDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<CompanyTaxMode, String> getDao() throws SQLException {
        // DaoManager caches DAOs per connection source and entity class, so repeated calls reuse
        // one ORMLite DAO instead of building a new one each time.
        return DaoManager.createDao(connectionSource, CompanyTaxMode.class);
    }

    public List<CompanyTaxMode> queryForAllDescendingByStartDate() {
        QueryBuilder<CompanyTaxMode, String> queryBuilder = queryBuilder();
        // Passing false selects descending order, so the row with the latest START_DATE comes
        // first.
        queryBuilder.orderBy("START_DATE", false);

        try {
            return queryBuilder.query();
        } catch (SQLException e) {
            // A failure is logged and becomes an empty immutable list, so a caller cannot tell an
            // empty table from a failed query and must not add to that result.
            getLog().error("Failed to query descending company tax modes", e);
            return Collections.emptyList();
        }
    }
}
