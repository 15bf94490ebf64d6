/*
 * Gives access to Shift rows and treats the shift with the highest SHIFT_SOFT_NUMBER as the
 * current one. getCurrentShift logs errors and returns null rather than throwing.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;

public class ShiftsDao extends BaseDao<Shift, String> {
    /**
     * Null until init runs.
     */
    private static ShiftsDao INSTANCE;
    ShiftsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Shift());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new ShiftsDao(connectionSource);
    }

    public static ShiftsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Shift, String> getDao() throws SQLException {
        return (BaseDaoImpl<Shift, String>) DaoManager.createDao(connectionSource, Shift.class);
    }

    @Nullable
    public Shift getCurrentShift() {
        try {
            // Sorts by SHIFT_SOFT_NUMBER in descending order and takes the first row, so shifts
            // numbered 1, 2 and 3 give shift 3. It returns null both when there are no shifts and
            // when the query fails.
            return queryBuilder().orderBy("SHIFT_SOFT_NUMBER", false).queryForFirst();
        } catch (SQLException e) {
            getLog().error("Failed to get current shift", e);
            return null;
        }
    }
}
