/*
 * Gson target holding the model name and serial number as strings. Its keys and fields are the
 * same as ModelData's, so the same JSON block parses into either class alike.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

/**
 * Model block of the register status: the model name and the factory serial number.
 */
public class Model {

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

    /**
     * Null fields print as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "Model{" +
                "modelName = '" + modelName + '\'' +
                ",serial = '" + serial + '\'' +
                "}";
    }
}
