package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response;

import com.google.gson.annotations.SerializedName;

/**
 * The result code and its message that every FFD 1.2 reply of the register carries; the replies
 * with more in them extend it.
 */
public class ResultResponse {

    /**
     * 0 means success; an absent key reads as 0 as well.
     */
    @SerializedName("result")
    private int result;

    /**
     * The register's text for a non-zero result.
     */
    @SerializedName("message")
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // getClass() gives the runtime subclass, so each reply prints under its own name.
        // Subclasses such as CashBoxStatusResponse add their own fields after this text.
        return getClass().getSimpleName() + "{" +
                "result = '" + result + '\'' +
                ",message = '" + message + '\'' +
                "}";
    }
}
