/*
 * A read-only reply model of one discount: the private fields are set from the JSON keys, and
 * callers read them through getters only. The scalar fields are primitives, so an absent
 * start_date, finish_date or regular reads as 0 or false, never as null. Only the strings and
 * lists can come back null.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A retail discount with its details. type names a DiscountEntity.DiscountType constant; the
 * dates are epoch milliseconds. Any of the lists may be null when its key is absent.
 */
public class DiscountDto implements Serializable {

    private String id;
    private String name;
    private String type;
    @SerializedName("start_date")
    private long startDate;
    @SerializedName("finish_date")
    private long finishDate;
    /**
     * A primitive, so a missing regular key is indistinguishable from an explicit false.
     */
    private boolean regular;

    @SerializedName("discount_set_items")
    private List<DiscountSetItemDetailDto> discountSetItems;
    /**
     * units, times and regions have no annotation, so their JSON keys are the field names
     * themselves.
     */
    private List<DiscountCalculationDetailDto> units;
    private List<DiscountTimeDetailDto> times;
    private List<DiscountRegionDto> regions;
    @SerializedName("catalog_elements")
    private List<DiscountCatalogElementDto> catalogElements;
    private List<DiscountDivisionDto> divisions;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getFinishDate() {
        return finishDate;
    }

    public boolean isRegular() {
        return regular;
    }

    /**
     * Each list getter returns the list held by this object, not a copy, so a caller that changes
     * it changes this discount.
     */
    public List<DiscountSetItemDetailDto> getDiscountSetItems() {
        return discountSetItems;
    }

    public List<DiscountCalculationDetailDto> getUnits() {
        return units;
    }

    public List<DiscountTimeDetailDto> getTimes() {
        return times;
    }

    public List<DiscountRegionDto> getRegions() {
        return regions;
    }

    public List<DiscountCatalogElementDto> getCatalogElements() {
        return catalogElements;
    }

    public List<DiscountDivisionDto> getDivisions() {
        return divisions;
    }
}
