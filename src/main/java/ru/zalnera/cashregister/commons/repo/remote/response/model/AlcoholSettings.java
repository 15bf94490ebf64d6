/*
 * Groups the alcohol settings from a remote response: a flag for whether alcohol products are
 * enabled, four BaseRef references to catalog attributes for the alcohol flag, type, percentage
 * and label, and the list of sale calendar entries. The constructor assigns the calendar list as
 * given, so whoever passes it in shares it with this object.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.request.model.BaseRef;

public class AlcoholSettings implements Serializable {

    @SerializedName("updated_at")
    public final String updatedAt;

    @SerializedName("alcohol_products")
    public final boolean alcoholProducts;

    @SerializedName("attribute_for_alcohol_product_flag")
    public final BaseRef isAlcoAttribute;

    @SerializedName("attribute_for_alcohol_type")
    public final BaseRef alcoTypeAttribute;

    @SerializedName("attribute_for_alcohol_percentage")
    public final BaseRef alcoPercentageAttribute;

    /**
     * egaisAttribute is filled from attribute_for_alcohol_label, so the Java name and the JSON key
     * differ.
     */
    @SerializedName("attribute_for_alcohol_label")
    public final BaseRef egaisAttribute;

    @SerializedName("calendar_items")
    public final List<AlcoholSaleCalendarItemRemote> alcoCalendarModels;

    public AlcoholSettings(String updatedAt,
                           boolean alcoholProducts,
                           BaseRef isAlcoAttribute,
                           BaseRef alcoTypeAttribute,
                           BaseRef alcoPercentageAttribute,
                           BaseRef egaisAttribute,
                           List<AlcoholSaleCalendarItemRemote> alcoCalendarModels) {
        this.updatedAt = updatedAt;
        this.alcoholProducts = alcoholProducts;
        this.isAlcoAttribute = isAlcoAttribute;
        this.alcoTypeAttribute = alcoTypeAttribute;
        this.alcoPercentageAttribute = alcoPercentageAttribute;
        this.egaisAttribute = egaisAttribute;
        this.alcoCalendarModels = alcoCalendarModels;
    }
}
