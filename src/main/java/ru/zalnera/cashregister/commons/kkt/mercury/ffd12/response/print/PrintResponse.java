package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.print;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a print request: only the result code and its message.
 */
public class PrintResponse {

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

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PrintResponse{" +
                "result = '" + result + '\'' +
                ",message = '" + message + '\'' +
                "}";
    }
}
