/*
 * Stores and finds SKUs and builds two special ones. The free control SKU is assembled in memory
 * from an id kept in preferences. The correction SKU is saved together with a new correction item.
 * Code lookups return the first match or null. ItemsDao must be initialised before either special
 * SKU is built.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;

public class SkuDao extends BaseDao<Sku, String> {
    /**
     * Marks generated correction ids. The prefix plus a random UUID gives 4 + 36 = 40 characters.
     */
    public static final String CORRECTION_ID_PREFIX = "COR:";
    private static SkuDao INSTANCE;


    SkuDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new Sku());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new SkuDao(connectionSource);
    }

    public static SkuDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<Sku, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, Sku.class);
    }

    public List<Sku> forItem(Item item) {
        try {
            return getDao().queryBuilder().where().eq("ITEM_ID", item).query();
        } catch (SQLException e) {
            getLog().error("Failed to call forItem {}", item, e);
            return new ArrayList<>();
        }
    }


    public Sku getFreeControlSku() {
        return getFreeControlSku(ItemsDao.getInstance());
    }

    /**
     * Nothing is saved here. The SKU exists only in memory, with an empty name and the item that
     * the given ItemsDao returns.
     */
    public Sku getFreeControlSku(ItemsDao itemsDao) {
        Sku sku = new Sku();
        sku.setId(PreferencesHelperProvider.get().getFreeSkuId());
        sku.setName("");
        sku.setItem(itemsDao.getFreeControlItem());
        return sku;
    }


    public Sku createCorrectionSku(String name, TaxGroup taxGroup) {
        // The item is created first so the SKU can point at it. The SKU is then saved through the
        // static instance rather than this object, so init must have run.
        Item item = ItemsDao.getInstance().createCorrectionItem(name, taxGroup);
        Sku sku = new Sku();
        sku.setId(CORRECTION_ID_PREFIX + UUID.randomUUID().toString());
        sku.setName("");
        sku.setItem(item);
        SkuDao.getInstance().create(sku);
        return sku;
    }

    @Nullable
    public Sku getSkuWithCode(@NotNull String code) {
        try {
            return getDao().queryBuilder().where()
                    .eq("CODE", code).queryForFirst();
        } catch (SQLException e) {
            // A database error and a missing code both give null, and the error is not logged.
            return null;
        }
    }

    @Nullable
    public Sku getSkuWithVendorCode(@NotNull String vendorCode) {
        try {
            return getDao().queryBuilder().where()
                    .eq("VENDOR_CODE", vendorCode).queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }


    public void remove(String skuId) {
        try {
            DeleteBuilder<Sku, String> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("SKU_ID", skuId);
            // Deletes every row whose SKU_ID equals skuId. No match deletes nothing, and errors
            // are only logged.
            deleteBuilder.delete();
        } catch (SQLException e) {
            getLog().error("Failed to delete sku {}", skuId, e);
        }
    }
}
