/*
 * ORMLite maps this one row of the CashRegisterModel table, whose integer key FN_ID is supplied by
 * the caller and never generated. The three-argument constructor fills only the key, fnNumber and
 * fnDate. The remaining fields are set through setters. The no-argument constructor is the one
 * ORMLite uses to create instances when it reads rows. toString prints every field, which is
 * useful when logging the stored record.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "CashRegisterModel")
public class CashRegisterModelEntity implements DbModel {
    public static final String FN_ID = "FN_ID";
    public static final String FN_NUMBER = "FN_NUMBER";
    public static final String FN_DATE = "FN_DATE";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final String FFD_VERSION = "FFD_VERSION";
    public static final String PINPAD = "PINPAD";

    /**
     * The key is not generated, so every instance built with the no-argument constructor starts
     * with key 0. Saving two of them unchanged targets the same row.
     */
    @DatabaseField(id = true, columnName = FN_ID)
    private int id;

    @DatabaseField(columnName = FN_NUMBER)
    private String fnNumber;

    /**
     * A boxed Long is used so the column can hold null, meaning "no date", which stays distinct
     * from 0.
     */
    @DatabaseField(columnName = FN_DATE)
    private Long fnDate;

    @DatabaseField(columnName = SERIAL_NUMBER)
    private String serialNumber;

    @DatabaseField(columnName = FFD_VERSION)
    private String ffdVersion;

    @DatabaseField(columnName = PINPAD)
    private String pinpad;

    /**
     * This constructor leaves serialNumber, ffdVersion and pinpad null until their setters are
     * called.
     */
    public CashRegisterModelEntity(int id, String fnNumber, Long fnDate) {
        this.id = id;
        this.fnNumber = fnNumber;
        this.fnDate = fnDate;
    }

    /**
     * Sets the defaults to 0 and nulls, and ORMLite overwrites them with column values when it
     * loads a row.
     */
    public CashRegisterModelEntity() {
        this.id = 0;
        this.fnNumber = null;
        this.fnDate = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFnNumber() {
        return fnNumber;
    }

    public void setFnNumber(String fnNumber) {
        this.fnNumber = fnNumber;
    }

    public Long getFnDate() {
        return fnDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFfdVersion() {
        return ffdVersion;
    }

    public String getPinpad() {
        return pinpad;
    }

    /**
     * Returns the FN_ID column name of the primary key, like the other models.
     */
    @Override
    @NotNull
    public String getIdFieldName() {
        return FN_ID;
    }

    public void setFnDate(Long fnDate) {
        this.fnDate = fnDate;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setFfdVersion(String ffdVersion) {
        this.ffdVersion = ffdVersion;
    }

    public void setPinpad(String pinpad) {
        this.pinpad = pinpad;
    }

    /**
     * String fields are wrapped in single quotes, and a null prints literally, so an unset serial
     * shows as serialNumber='null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CashRegisterModelEntity{");
        sb.append("id=").append(id);
        sb.append(", fnNumber='").append(fnNumber).append('\'');
        sb.append(", fnDate=").append(fnDate);
        sb.append(", serialNumber='").append(serialNumber).append('\'');
        sb.append(", ffdVersion='").append(ffdVersion).append('\'');
        sb.append(", pinpad='").append(pinpad).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
