/*
 * A reply model of one discount set item, filled from JSON and read through getters only.
 * created_at, updated_at and proc_value are mapped to fields with different names.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.repo.remote.request.model.BaseRef;

/**
 * An item of a discount set: the catalog item and the receipt percent it gets.
 */
public class DiscountSetItemDetailDto implements Serializable {

    private String id;
    @SerializedName("created_at")
    private long createDate;
    @SerializedName("updated_at")
    private long updateDate;
    /**
     * A double, so a fractional percent such as 12.5 is kept; a missing key reads as 0.
     */
    @SerializedName("proc_value")
    private double receiptDiscountPercent;
    /**
     * BaseRef from the request models is reused here to reference the catalog item.
     */
    @SerializedName("catalog_item")
    private BaseRef catalogItem;

    public String getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public double getReceiptDiscountPercent() {
        return receiptDiscountPercent;
    }

    public BaseRef getCatalogItem() {
        return catalogItem;
    }
}
