/*
 * A request body built field by field through setters, each written under its annotated JSON key.
 * division and inn carry no annotation, so their keys are the field names themselves. There are no
 * getters, so the object only goes out as JSON.
 */
package ru.zalnera.cashregister.commons.repo.remote.request;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.repo.remote.request.model.BaseRef;

/**
 * Registers the till (or re-registers it) with its certificate, its place in the division and
 * the fiscal data read from the register. Null fields are left out of the JSON.
 */
public class CashRegisterCertRequest {

    /**
     * A BaseRef, so the division is sent as a nested object under the key division rather than as
     * a bare id string.
     */
    private BaseRef division;

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("place_name")
    private String placeName;

    /**
     * The certificate travels as one string; nothing here checks its format or content.
     */
    @SerializedName("certificate_data")
    private String certificateData;

    @SerializedName("fn_num")
    private String fnNum;

    private String inn;

    /**
     * Kept as a string, so whatever date format the caller produces is sent unchanged.
     */
    @SerializedName("fn_expire_date")
    private String fnExpireDate;

    /**
     * The three software fields are independent strings set one by one; none is derived from
     * another here.
     */
    @SerializedName("software_type")
    private String softwareType;

    @SerializedName("software_name")
    private String softwareName;

    @SerializedName("software_version")
    private String softwareVersion;

    public void setDivision(BaseRef division) {
        this.division = division;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setCertificateData(String certificateData) {
        this.certificateData = certificateData;
    }

    public void setFnNum(String fnNum) {
        this.fnNum = fnNum;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public void setFnExpireDate(String fnExpireDate) {
        this.fnExpireDate = fnExpireDate;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
