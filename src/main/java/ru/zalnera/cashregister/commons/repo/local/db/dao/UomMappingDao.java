/*
 * Finds the mappings that belong to one unit of measure, sorted ascending by TAG_VALUE, through a
 * static instance created by init.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.UomMapping;

public class UomMappingDao extends BaseDao<UomMapping, String> {
    private static UomMappingDao INSTANCE;


    private UomMappingDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new UomMapping());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new UomMappingDao(connectionSource);
    }

    public static UomMappingDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<UomMapping, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, UomMapping.class);
    }

    /**
     * uomId must be non-null. An id with no mappings gives an empty list.
     */
    public List<UomMapping> forUomId(@NotNull String uomId) {
        try {
            return getDao().queryBuilder()
                    .orderBy("TAG_VALUE", true)
                    .where()
                    .eq("UOM_ID", uomId).query();
        } catch (SQLException e) {
            // A failure is silent and yields an immutable empty list, which callers cannot tell
            // apart from a unit with no mappings.
            return Collections.emptyList();
        }
    }
}
