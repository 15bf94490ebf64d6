package ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange;

import com.google.gson.annotations.SerializedName;

/**
 * Top-level Gson wrapper for the OFD exchange status reply: the queue of unsent documents and
 * the last exchange errors.
 */
public class ExchangeStatusResponse {

    /**
     * Null when the reply has no "status" key.
     */
    @SerializedName("status")
    private Status status;

    /**
     * Null when the reply has no "errors" key.
     */
    @SerializedName("errors")
    private Errors errors;

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }

    public Errors getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        // Prints the nested objects through their own toString.
        return "ExchangeStatusResponse{" +
                        "status = '" + status + '\'' +
                        ",errors = '" + errors + '\'' +
                        "}";
    }
}
