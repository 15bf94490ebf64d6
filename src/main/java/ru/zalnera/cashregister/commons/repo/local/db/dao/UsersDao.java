/*
 * Reads users ordered by LAST_ENTER, newest first, and finds users by name. The active user is the
 * first row of that same ordering, that is, the one with the greatest LAST_ENTER. Failures are
 * logged and give an empty list or null.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.User;

public class UsersDao extends BaseDao<User, String> {
    private static UsersDao INSTANCE;


    UsersDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new User());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new UsersDao(connectionSource);
    }

    public static UsersDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<User, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, User.class);
    }

    public List<User> getUsers() {
        try {
            return getDao().queryBuilder()
                    .orderBy("LAST_ENTER", false)
                    .query();
        } catch (SQLException e) {
            getLog().error("Failed to call getUsers", e);
            return Collections.emptyList();
        }
    }

    public User getActiveUser() {
        try {
            return getDao().queryBuilder()
                    .orderBy("LAST_ENTER", false)
                    .queryForFirst();
        } catch (SQLException e) {
            getLog().error("Failed to getActiveUser ", e);
            return null;
        }
    }

    public User getUserByName(@NotNull String name) {
        try {
            // First match by USER_NAME, or null when none matches or the query fails.
            return getDao().queryBuilder().where().eq("USER_NAME", name).queryForFirst();
        } catch (SQLException e) {
            getLog().error("Failed to call getUserByName {}", name, e);
            return null;
        }
    }
}
