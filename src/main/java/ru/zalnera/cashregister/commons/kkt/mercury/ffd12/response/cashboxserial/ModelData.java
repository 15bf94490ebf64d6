/*
 * Gson target for the model block of the serial number reply: modelName and serial are read from
 * keys of the same names, and a missing key leaves its field null.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxserial;

import com.google.gson.annotations.SerializedName;

/**
 * Model block of the serial number reply, the same keys as the status reply's model block.
 */
public class ModelData {

    /**
     * The key must match the register's JSON exactly; Gson skips keys it does not know without an
     * error, so a mismatch just leaves the field null.
     */
    @SerializedName("modelName")
    private String modelName;

    @SerializedName("serial")
    private String serial;

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    @Override
    public String toString() {
        return "ModelData{" +
                "modelName = '" + modelName + '\'' +
                ",serial = '" + serial + '\'' +
                "}";
    }
}
