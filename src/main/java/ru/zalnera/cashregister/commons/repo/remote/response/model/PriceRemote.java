/*
 * Describes one price of a catalog item as a remote response carries it: when the price takes
 * effect, the amount per unit of measure, two flags and a reference to the unit.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.repo.remote.request.model.BaseRef;

public class PriceRemote implements Serializable {
    @SerializedName("catalog_item_id")
    public final String itemId;
    @SerializedName("effective_date")
    public final Long effectiveDate;
    @SerializedName("price_per_uom")
    public final Long pricePerUom;
    @SerializedName("free_of_control")
    public final boolean freeOfControl;
    /**
     * This field has no SerializedName, so it maps to the JSON key "taxesIncluded" exactly as
     * written, unlike its snake_case siblings.
     */
    public final boolean taxesIncluded;
    @SerializedName("uom")
    public final BaseRef uom;

    public PriceRemote(String itemId, Long effectiveDate, Long pricePerUom, boolean freeOfControl, boolean taxesIncluded, BaseRef uom) {
        this.itemId = itemId;
        this.effectiveDate = effectiveDate;
        this.pricePerUom = pricePerUom;
        this.freeOfControl = freeOfControl;
        this.taxesIncluded = taxesIncluded;
        this.uom = uom;
    }
}
