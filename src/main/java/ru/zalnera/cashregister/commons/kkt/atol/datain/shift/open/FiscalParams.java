/*
 * Holds the fiscal parameters block of a shift-opening reply as a plain Gson-mapped bean. Gson
 * fills the private fields by the JSON keys named in each annotation, and callers read them back
 * through the getters. Nothing is checked or derived here, and each setter stores its argument as
 * given.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.open;

import com.google.gson.annotations.SerializedName;

public class FiscalParams {

    @SerializedName("fnNumber")
    private String fnNumber;

    @SerializedName("fnsUrl")
    private String fnsUrl;

    @SerializedName("registrationNumber")
    private String registrationNumber;

    /**
     * A primitive int, so a reply that lacks this key leaves 0 rather than null, and a missing
     * number cannot be told apart from a real 0; shiftNumber behaves the same way.
     */
    @SerializedName("fiscalDocumentNumber")
    private int fiscalDocumentNumber;

    @SerializedName("shiftNumber")
    private int shiftNumber;

    /**
     * Kept as the raw JSON string; no date parsing happens in this class.
     */
    @SerializedName("fiscalDocumentDateTime")
    private String fiscalDocumentDateTime;

    @SerializedName("fiscalDocumentSign")
    private String fiscalDocumentSign;

    public void setFnNumber(String fnNumber) {
        this.fnNumber = fnNumber;
    }

    public String getFnNumber() {
        return fnNumber;
    }

    public void setFnsUrl(String fnsUrl) {
        this.fnsUrl = fnsUrl;
    }

    public String getFnsUrl() {
        return fnsUrl;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setFiscalDocumentNumber(int fiscalDocumentNumber) {
        this.fiscalDocumentNumber = fiscalDocumentNumber;
    }

    public int getFiscalDocumentNumber() {
        return fiscalDocumentNumber;
    }

    public void setShiftNumber(int shiftNumber) {
        this.shiftNumber = shiftNumber;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public void setFiscalDocumentDateTime(String fiscalDocumentDateTime) {
        this.fiscalDocumentDateTime = fiscalDocumentDateTime;
    }

    public String getFiscalDocumentDateTime() {
        return fiscalDocumentDateTime;
    }

    public void setFiscalDocumentSign(String fiscalDocumentSign) {
        this.fiscalDocumentSign = fiscalDocumentSign;
    }

    public String getFiscalDocumentSign() {
        return fiscalDocumentSign;
    }

    /**
     * Every value, numbers included, is wrapped in single quotes, and a null String field prints
     * as null, e.g. fnNumber = 'null'.
     */
    @Override
    public String toString() {
        return "FiscalParams{" +
                        "fnNumber = '" + fnNumber + '\'' +
                        ",fnsUrl = '" + fnsUrl + '\'' +
                        ",registrationNumber = '" + registrationNumber + '\'' +
                        ",fiscalDocumentNumber = '" + fiscalDocumentNumber + '\'' +
                        ",shiftNumber = '" + shiftNumber + '\'' +
                        ",fiscalDocumentDateTime = '" + fiscalDocumentDateTime + '\'' +
                        ",fiscalDocumentSign = '" + fiscalDocumentSign + '\'' +
                        "}";
    }
}
