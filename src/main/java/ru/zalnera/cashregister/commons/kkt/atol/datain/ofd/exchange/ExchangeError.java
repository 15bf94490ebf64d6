package ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped error of one side of an OFD exchange reply; code 0 means no error.
 */
public class ExchangeError {

    /**
     * An int, so an absent key reads as 0, the same as no error.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("description")
    private String description;

    @Override
    public String toString() {
        // Prints the subclass name, such as Fn, Network or Ofd.
        return getClass().getSimpleName() + "{" +
                        "code = '" + code + '\'' +
                        ",description = '" + description + '\'' +
                        "}";
    }
}
