package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.CashboxBlock;

/**
 * Reply of cashboxstatus.json: the result code and the register status. Stored by the connector
 * as its CashboxBlock.
 */
public class CashBoxStatusResponse implements CashboxBlock {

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

    /**
     * Null when the reply has no "status" key.
     */
    @SerializedName("status")
    private Status status;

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

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "CashBoxStatusResponse{" +
                "result = '" + result + '\'' +
                ",message = '" + message + '\'' +
                ",status = '" + status + '\'' +
                "}";
    }
}
