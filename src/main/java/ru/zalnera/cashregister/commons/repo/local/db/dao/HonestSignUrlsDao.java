/*
 * DAO for HonestSignUrls rows keyed by String, with a static instance set by init. It lists all
 * rows newest first by request time, and finds a row whose host contains a given fragment,
 * returning an empty list or null on SQL errors.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.annimon.stream.Stream;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.HonestSignUrls;

public class HonestSignUrlsDao extends BaseDao<HonestSignUrls, String> {

    private static HonestSignUrlsDao INSTANCE;

    HonestSignUrlsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new HonestSignUrls());
    }

    public static void init(@NotNull final ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new HonestSignUrlsDao(connectionSource);
    }

    public static HonestSignUrlsDao getInstance() {
        return INSTANCE;
    }

    /**
     * Passing false to orderBy sorts REQUEST_TIME descending. On a SQLException it logs and
     * returns an immutable empty list.
     */
    public List<HonestSignUrls> getHonestSignUrls() {
        try {
            // The query goes through getInstance(), not this object, so it uses the connection
            // source given to init even when called on a session-built instance, and it needs init
            // to have run.
            return getInstance().getDao().queryBuilder().orderBy("REQUEST_TIME", false).query();
        } catch (SQLException e) {
            getLog().error("Failed to call getHonestSignUrls", e);
            return Collections.emptyList();
        }
    }

    @Override
    public BaseDaoImpl<HonestSignUrls, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, HonestSignUrls.class);
    }

    /**
     * Substring match: a host of "abc" matches every stored HOST containing "abc". A null host
     * builds the pattern "%null%" through string concatenation.
     */
    public HonestSignUrls getHonestSignUrlsFromHost(String host) {
        try {
            final List<HonestSignUrls> result = getInstance().getDao()
                    .queryBuilder()
                    .where()
                    .like("HOST", '%' + host + '%')
                    .query();
            // Returns the first match in query order, or null when there is none.
            return Stream.ofNullable(result).findFirst().orElse(null);
        } catch (SQLException e) {
            getLog().error("Failed to call getHonestSignUrlsFromHost", e);
            return null;
        }
    }
}
