/*
 * Walks the link table between SKUs and barcodes in both directions: from barcodes to SKUs, from
 * SKUs to the raw link rows, and from one SKU to its barcodes. Each query reads link rows and,
 * where a list of SKUs or barcodes is wanted, copies out one side of each row. It is reached
 * through a static instance set by init. Every lookup catches SQLException, logs it and returns an
 * empty list.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuBarCodeConnection;

public class SkuBarcodeConnectionsDao extends BaseDao<SkuBarCodeConnection, String> {
    private static SkuBarcodeConnectionsDao INSTANCE;

    SkuBarcodeConnectionsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new SkuBarCodeConnection());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new SkuBarcodeConnectionsDao(connectionSource);
    }

    public static SkuBarcodeConnectionsDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<SkuBarCodeConnection, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, SkuBarCodeConnection.class);
    }

    @NotNull
    public List<Sku> getSkuListByBarcode(List<BarCode> barCodeList) {
        try {
            // Yields one SKU per link row, in query order. A SKU linked to two of the given
            // barcodes appears twice.
            List<SkuBarCodeConnection> connections = queryBuilder().where().in("BARCODE", barCodeList).query();
            List<Sku> skuList = new ArrayList<>();
            for(SkuBarCodeConnection connection : connections) {
                skuList.add(connection.getSku());
            }
            return skuList;
        }catch (SQLException e) {
            getLog().error("Failed to call getSkuListByBarcode", e);
            // The failure result is an immutable empty list, unlike the ArrayList returned on
            // success, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    public List<SkuBarCodeConnection> forSku(List<Sku> sku) {

        try {
            // Returns the link rows themselves, not just one side, for every SKU in the list.
            return queryBuilder().where().in("SKU", sku).query();
        } catch (SQLException e) {
            getLog().error("Failed to call forSku", e);
            return new ArrayList<>();
        }
    }

    @NotNull
    public List<BarCode> getBarcodeListBySku(Sku sku) {
        try {
            // Reads the same link rows from the SKU side and copies the barcodes out in query
            // order.
            List<SkuBarCodeConnection> connections = queryBuilder().where().eq("SKU", sku).query();
            List<BarCode> barCodes = new ArrayList<>();
            for(SkuBarCodeConnection connection : connections) {
                barCodes.add(connection.getBarCode());
            }
            return barCodes;
        }catch (SQLException e) {
            getLog().error("Failed to call getBarcodeListBySku {}", sku, e);
            return Collections.emptyList();
        }
    }
}
