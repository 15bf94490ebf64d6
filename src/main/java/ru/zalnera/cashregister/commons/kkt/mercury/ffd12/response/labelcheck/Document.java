/*
 * Holds one object of a label check response, parsed by Gson from keys that match the field names
 * exactly. Most values are ints; the raw label, request time and quantity stay strings, and the
 * fraction arrives as a nested object of its own type. The class only stores and returns values.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck;

import com.google.gson.annotations.SerializedName;

public class Document {

    @SerializedName("unit")
    private int unit;

    /**
     * Quantity is kept as the response string, not a number, so its format is whatever the
     * response sent.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("rawLabel")
    private String rawLabel;

    @SerializedName("actualStatus")
    private int actualStatus;

    /**
     * Stored as received; no date parsing happens here.
     */
    @SerializedName("reqDt")
    private String reqDt;

    @SerializedName("reqResult")
    private int reqResult;

    @SerializedName("reqCode2105")
    private int reqCode2105;

    @SerializedName("st2109")
    private int st2109;

    @SerializedName("clFlags")
    private int clFlags;

    /**
     * Null when the response has no fraction key, whereas the int fields fall back to 0.
     */
    @SerializedName("fraction")
    private Fraction fraction;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getRawLabel() {
        return rawLabel;
    }

    public void setRawLabel(String rawLabel) {
        this.rawLabel = rawLabel;
    }

    public int getActualStatus() {
        return actualStatus;
    }

    public void setActualStatus(int actualStatus) {
        this.actualStatus = actualStatus;
    }

    public String getReqDt() {
        return reqDt;
    }

    public void setReqDt(String reqDt) {
        this.reqDt = reqDt;
    }

    public int getReqResult() {
        return reqResult;
    }

    public void setReqResult(int reqResult) {
        this.reqResult = reqResult;
    }

    public int getReqCode2105() {
        return reqCode2105;
    }

    public void setReqCode2105(int reqCode2105) {
        this.reqCode2105 = reqCode2105;
    }

    public int getSt2109() {
        return st2109;
    }

    public void setSt2109(int st2109) {
        this.st2109 = st2109;
    }

    public int getClFlags() {
        return clFlags;
    }

    public void setClFlags(int clFlags) {
        this.clFlags = clFlags;
    }

    public Fraction getFraction() {
        return fraction;
    }

    public void setFraction(Fraction fraction) {
        this.fraction = fraction;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        // Unlike the other response classes, ints print without quotes and strings with them, e.g.
        // unit 1 and reqDt null give "unit=1" and "reqDt='null'".
        return "Document{" +
                "unit=" + unit +
                ", quantity='" + quantity + '\'' +
                ", rawLabel='" + rawLabel + '\'' +
                ", actualStatus=" + actualStatus +
                ", reqDt='" + reqDt + '\'' +
                ", reqResult=" + reqResult +
                ", reqCode2105=" + reqCode2105 +
                ", st2109=" + st2109 +
                ", clFlags=" + clFlags +
                ", fraction=" + fraction +
                '}';
    }
}
