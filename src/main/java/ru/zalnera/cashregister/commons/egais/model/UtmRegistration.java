/*
 * Plain mutable result: callers fill it through setters and read it through getters, and no method
 * changes a field as a side effect. Success is derived from the error text alone, so no other
 * field has to be set for isSuccessful to answer.
 */
package ru.zalnera.cashregister.commons.egais.model;

import ru.zalnera.cashregister.commons.egais.model.v4.DocumentsV4;

/**
 * Outcome of sending a cheque to the UTM, with the organisation and receipt details printed on the
 * slip. It is successful when no error was set.
 */
public class UtmRegistration {

    /**
     * Kept apart from error: isSuccessful does not look at the error inside this UTM reply, so a
     * refused upload counts as a failure only once that text is also put into error.
     */
    private UrlResponse urlResponse;
    private DocumentsV4 cheque;
    private String error;
    private String dateTime;
    private String name;
    private String inn;
    private String kpp;
    private String kassa;
    private String shift;
    private String number;

    /**
     * A blank error counts as none: "  " trims to "" and gives true, while "timeout" gives false.
     */
    public boolean isSuccessful() {
        return error == null || error.trim().isEmpty();
    }

    public UrlResponse getUrlResponse() {
        return urlResponse;
    }

    public void setUrlResponse(UrlResponse urlResponse) {
        this.urlResponse = urlResponse;
    }

    public void setCheque(DocumentsV4 cheque) {
        this.cheque = cheque;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getKpp() {
        return kpp;
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
    }

    public String getKassa() {
        return kassa;
    }

    public void setKassa(String kassa) {
        this.kassa = kassa;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // Lists only the error and the receipt identifiers; the UTM reply, the cheque, name and
        // kpp are left out.
        return "UtmRegistration{" +
                "error='" + error + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", inn='" + inn + '\'' +
                ", kassa='" + kassa + '\'' +
                ", shift='" + shift + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
