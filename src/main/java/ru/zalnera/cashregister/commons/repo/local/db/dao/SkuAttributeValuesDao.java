/*
 * Looks up attribute-value rows for one SKU or for a set of SKUs. It works through a process-wide
 * instance that init must create before getInstance returns anything but null. Both lookups catch
 * a database failure, log it and return an empty list, so callers never see the exception.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;

public class SkuAttributeValuesDao extends BaseDao<SkuAttributeValue, String> {
    /**
     * Null until init runs; each later call to init replaces it.
     */
    private static SkuAttributeValuesDao INSTANCE;

    private SkuAttributeValuesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new SkuAttributeValue());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new SkuAttributeValuesDao(connectionSource);
    }

    public static SkuAttributeValuesDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<SkuAttributeValue, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, SkuAttributeValue.class);
    }

    public List<SkuAttributeValue> forSku(Sku sku) {

        try {
            // Filters the SKU column by the given Sku. A SKU with no attribute rows yields an
            // empty list.
            return queryBuilder().where().eq("SKU", sku).query();
        } catch (SQLException e) {
            getLog().error("Failed to call forSku {}", sku, e);
            return new ArrayList<>();
        }
    }


    public List<SkuAttributeValue> forSku(Collection<Sku> skuList) {

        try {
            // One IN query covers the whole collection, so a batch costs a single query rather
            // than one per SKU.
            return queryBuilder().where().in("SKU", skuList).query();
        } catch (SQLException e) {
            getLog().error("Failed to call forSku", e);
            return new ArrayList<>();
        }
    }
}
