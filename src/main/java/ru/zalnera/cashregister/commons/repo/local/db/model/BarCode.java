/*
 * Maps barcode rows for ORMLite and also carries Gson names, so the same object can be read from
 * JSON and then stored. Equality and hashing depend only on the type and uom values, never on the
 * key. Two rows with different ids but the same type and uom therefore compare equal and collapse
 * in a HashSet.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "BarCode")
public class BarCode implements DbModel {
    public static final String BAR_CODE_ID = "BAR_CODE_ID";
    private static final String BAR_CODE_TYPE = "BAR_CODE_TYPE";

    public static final String UOM = "UOM";

    @DatabaseField(id = true, columnName = BAR_CODE_ID)
    private String id;

    /**
     * Gson reads the JSON key "type" into this field, and the field is stored in the BAR_CODE_TYPE
     * column.
     */
    @SerializedName("type")
    @DatabaseField(columnName = BAR_CODE_TYPE)
    private String barCodeType;

    /**
     * Gson reads the JSON key "gtin" into uom. The column is indexed, which speeds lookups by this
     * value.
     */
    @SerializedName("gtin")
    @DatabaseField(columnName = UOM, index = true)
    private String uom;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBarCodeType() {
        return barCodeType;
    }

    public void setBarCodeType(String barCodeType) {
        this.barCodeType = barCodeType;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    @Override
    @NotNull
    public String getIdFieldName() {
        return BAR_CODE_ID;
    }

    /**
     * The id is left out of the comparison, and a null field equals only another null field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BarCode barCode = (BarCode) o;

        if (barCodeType != null ? !barCodeType.equals(barCode.barCodeType) : barCode.barCodeType != null)
            return false;
        return uom != null ? uom.equals(barCode.uom) : barCode.uom == null;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the usual multiply-by-31 step and counts null as 0, which
        // keeps it consistent with equals.
        int result = barCodeType != null ? barCodeType.hashCode() : 0;
        result = 31 * result + (uom != null ? uom.hashCode() : 0);
        return result;
    }
}
