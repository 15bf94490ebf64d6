/*
 * Mutable description of a region tied to a discount, with an id, an address string, three int qc
 * values and a flag read from the accepted key.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiscountRegionDto implements Serializable {

    private String id;
    @SerializedName("address_as_string")
    private String address;

    /**
     * qc is matched by its field name, while qcHouse and qcComplete use their annotated keys.
     */
    private int qc;
    @SerializedName("qc_house")
    private int qcHouse;
    @SerializedName("qc_complete")
    private int qcComplete;

    /**
     * The JSON key is accepted, but the field is isAcceptedByUser; the getter keeps the is prefix,
     * and the setter is setAcceptedByUser.
     */
    @SerializedName("accepted")
    private boolean isAcceptedByUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getQc() {
        return qc;
    }

    public void setQc(int qc) {
        this.qc = qc;
    }

    public int getQcHouse() {
        return qcHouse;
    }

    public void setQcHouse(int qcHouse) {
        this.qcHouse = qcHouse;
    }

    public int getQcComplete() {
        return qcComplete;
    }

    public void setQcComplete(int qcComplete) {
        this.qcComplete = qcComplete;
    }

    public boolean isAcceptedByUser() {
        return isAcceptedByUser;
    }

    public void setAcceptedByUser(boolean acceptedByUser) {
        isAcceptedByUser = acceptedByUser;
    }
}
