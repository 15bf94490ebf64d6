/*
 * Mutable set of FIAS identifier strings for the parts of an address, from region, area, city and
 * settlement down to street, plus a general fias_id. AddressDto holds it as its fias field.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FiasDto implements Serializable {

    @SerializedName("region_fias_id")
    private String regionFiasId;

    @SerializedName("area_fias_id")
    private String areaFiasId;

    @SerializedName("city_fias_id")
    private String cityFiasId;

    /**
     * The field and its accessors spell settlment without the second e, while the JSON key is
     * settlement_fias_id; the annotation carries the correct key, so the field name does not
     * affect parsing.
     */
    @SerializedName("settlement_fias_id")
    private String settlmentFiasId;

    @SerializedName("street_fias_id")
    private String streetFiasId;

    @SerializedName("fias_id")
    private String fiasId;

    public String getRegionFiasId() {
        return regionFiasId;
    }

    public void setRegionFiasId(String regionFiasId) {
        this.regionFiasId = regionFiasId;
    }

    public String getAreaFiasId() {
        return areaFiasId;
    }

    public void setAreaFiasId(String areaFiasId) {
        this.areaFiasId = areaFiasId;
    }

    public String getCityFiasId() {
        return cityFiasId;
    }

    public void setCityFiasId(String cityFiasId) {
        this.cityFiasId = cityFiasId;
    }

    public String getSettlmentFiasId() {
        return settlmentFiasId;
    }

    public void setSettlmentFiasId(String settlmentFiasId) {
        this.settlmentFiasId = settlmentFiasId;
    }

    public String getStreetFiasId() {
        return streetFiasId;
    }

    public void setStreetFiasId(String streetFiasId) {
        this.streetFiasId = streetFiasId;
    }

    public String getFiasId() {
        return fiasId;
    }

    public void setFiasId(String fiasId) {
        this.fiasId = fiasId;
    }
}
