/*
 * Joins a Sku to a BarCode as one row of a link table, so one Sku can appear in several rows, one
 * for each barcode. ORMLite loads both referenced objects when a row is read.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "SkuBarCodeConnection")
public class SkuBarCodeConnection implements DbModel {
    public static final String ID = "ID";
    public static final String SKU = "SKU";
    public static final String BARCODE = "BARCODE";

    /**
     * Assigned by the database on insert. It stays 0 on a new object until the row is created.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    private long id;

    /**
     * Indexed, so the rows for a given Sku are found quickly. The BARCODE column has no index.
     */
    @DatabaseField(foreign = true, index = true, columnName = SKU, foreignAutoRefresh = true, foreignAutoCreate = true)
    private Sku sku;

    @DatabaseField(foreign = true, columnName = BARCODE, foreignAutoRefresh = true, foreignAutoCreate = true)
    private BarCode barCode;

    public SkuBarCodeConnection() {
    }

    public SkuBarCodeConnection(BarCode barCode, Sku sku) {
        this.barCode = barCode;
        this.sku = sku;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public BarCode getBarCode() {
        return barCode;
    }

    public void setBarCode(BarCode barCode) {
        this.barCode = barCode;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }
}
