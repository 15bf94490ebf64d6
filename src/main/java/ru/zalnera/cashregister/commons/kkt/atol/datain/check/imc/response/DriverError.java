package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.response;

import com.google.gson.annotations.SerializedName;

/**
 * Driver result for one mark; code 0 means the driver raised no error.
 */
public class DriverError {

    /**
     * An int, so an absent key reads as 0, the same as no error.
     */
    @SerializedName("code")
    private int code;

    /**
     * description and error are null when the reply lacks those keys.
     */
    @SerializedName("description")
    private String description;

    @SerializedName("error")
    private String error;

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

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        // code is printed in quotes like the strings, even though it is an int.
        return "DriverError{" +
                        "code = '" + code + '\'' +
                        ",description = '" + description + '\'' +
                        ",error = '" + error + '\'' +
                        "}";
    }
}
