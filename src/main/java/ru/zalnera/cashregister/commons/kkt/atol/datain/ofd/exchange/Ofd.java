package ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped OFD server error of an OFD exchange reply; code 0 means no error.
 */
public class Ofd {

    @SerializedName("code")
    private int code;

    @SerializedName("description")
    private String description;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Ofd{" +
                        "code = '" + code + '\'' +
                        ",description = '" + description + '\'' +
                        "}";
    }
}
