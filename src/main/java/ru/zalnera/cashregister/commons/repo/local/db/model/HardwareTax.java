/*
 * Maps a hardware number to a Tax row, one mapping per row of the HardwareTax table, under a
 * generated _ID key.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "HardwareTax")
public class HardwareTax implements DbModel {

    private static final String _ID = "_ID";
    private static final String HARDWARE_ID = "HARDWARE_ID";
    public static final String TAX = "TAX";

    @DatabaseField(generatedId = true, columnName = _ID)
    private long id;

    @DatabaseField(columnName = HARDWARE_ID)
    private int hardwareId;

    /**
     * Only the Tax row's id is stored in the TAX column; the index speeds lookups of mappings by
     * tax, and nothing here stops the same hardware and tax pair from repeating.
     */
    @DatabaseField(columnName = TAX, foreign = true, index = true)
    private Tax tax;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(int hardwareId) {
        this.hardwareId = hardwareId;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return _ID;
    }
}
