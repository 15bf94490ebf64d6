/*
 * Holds the error details Gson reads from an exchange-status JSON object. They are a command code,
 * a document number and three nested objects of types declared elsewhere in this package. Keys
 * missing from the JSON leave the numbers at 0 and the nested objects at null, so callers should
 * null-check before reaching into fn, ofd or network. toString nests the toString of each child
 * object, and prints 'null' for any absent one.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange;

import com.google.gson.annotations.SerializedName;

public class Errors {

    @SerializedName("fnCommandCode")
    private int fnCommandCode;

    /**
     * A long rather than an int, so a value above 2147483647 is read without overflow.
     */
    @SerializedName("documentNumber")
    private long documentNumber;

    @SerializedName("fn")
    private Fn fn;

    @SerializedName("ofd")
    private Ofd ofd;

    @SerializedName("network")
    private Network network;

    public void setFnCommandCode(int fnCommandCode) {
        this.fnCommandCode = fnCommandCode;
    }

    public int getFnCommandCode() {
        return fnCommandCode;
    }

    public void setDocumentNumber(long documentNumber) {
        this.documentNumber = documentNumber;
    }

    public long getDocumentNumber() {
        return documentNumber;
    }

    public void setFn(Fn fn) {
        this.fn = fn;
    }

    public Fn getFn() {
        return fn;
    }

    public void setOfd(Ofd ofd) {
        this.ofd = ofd;
    }

    public Ofd getOfd() {
        return ofd;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public Network getNetwork() {
        return network;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Errors{")
                .append("fnCommandCode = '" + fnCommandCode + '\'')
                .append(",documentNumber = '" + documentNumber + '\'')
                .append(",fn = '" + fn + '\'')
                .append(",ofd = '" + ofd + '\'')
                .append(",network = '" + network + '\'')
                .append("}")
                .toString();
    }
}
