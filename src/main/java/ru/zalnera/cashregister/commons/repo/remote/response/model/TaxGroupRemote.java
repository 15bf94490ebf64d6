/*
 * Represents a tax group from a remote response with its validity window, given by an effective
 * timestamp and an expire timestamp, and the taxes it contains.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaxGroupRemote implements Serializable {

    public final String id;
    public final String name;

    /**
     * Both dates are primitive longs, so unlike PriceRemote.effectiveDate they can never be null.
     */
    @SerializedName("effective_date")
    public final long effectiveDate;
    @SerializedName("expire_date")
    public final long expireDate;

    public final List<TaxRemote> taxes;

    public TaxGroupRemote(String id, String name, long effectiveDate, long expireDate, List<TaxRemote> taxes) {
        this.id = id;
        this.name = name;
        this.effectiveDate = effectiveDate;
        this.expireDate = expireDate;
        this.taxes = taxes;
    }
}
