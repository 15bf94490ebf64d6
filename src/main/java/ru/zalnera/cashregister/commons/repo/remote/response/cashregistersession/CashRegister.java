/*
 * Mutable bean for the cash register part of a session payload. Model, serial number, id and tax
 * mode are read from snake_case JSON keys and exposed through plain getters and setters.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession;

import com.google.gson.annotations.SerializedName;

public class CashRegister {

    @SerializedName("model")
    private String model;

    @SerializedName("serial_number")
    private String serialNumber;

    @SerializedName("id")
    private String id;

    @SerializedName("tax_mode")
    private String taxMode;

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTaxMode(String taxMode) {
        this.taxMode = taxMode;
    }

    public String getTaxMode() {
        return taxMode;
    }

    @Override
    public String toString() {
        // The labels reuse the JSON key names and every value is quoted, so nulls print as 'null'.
        // For example, with model A and nothing else set, the output is CashRegister{model =
        // 'A',serial_number = 'null',id = 'null',tax_mode = 'null'}.
        return
                "CashRegister{" +
                        "model = '" + model + '\'' +
                        ",serial_number = '" + serialNumber + '\'' +
                        ",id = '" + id + '\'' +
                        ",tax_mode = '" + taxMode + '\'' +
                        "}";
    }
}
