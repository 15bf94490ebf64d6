/*
 * One tax mode of an organization together with the moment it starts, mapped from the "start_date"
 * and "tax_mode" keys; OrganizationDetails holds a list of these.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxMode implements Serializable {
    public final String id;
    @SerializedName("start_date")
    public final long startDate;
    @SerializedName("tax_mode")
    public final String mode;

    public TaxMode(String id, long startDate, String mode) {
        this.id = id;
        this.startDate = startDate;
        this.mode = mode;
    }
}
