/*
 * Immutable catalog item from the server with its identity and text fields, category and tax group
 * ids, an image URL, tax mode fields, item type strings, and two nested lists: SKUs and attribute
 * values. The constructor assigns all fifteen fields, and it stores the lists as given.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemRemote implements Serializable {
    public final String id;
    public final String name;
    @SerializedName("category_id")
    public final String categoryId;
    @SerializedName("vendor_code")
    public final String vendorCode;
    public final String code;
    public final String description;
    @SerializedName("tax_group_id")
    public final String taxGroupId;

    /**
     * committentTaxGroupId is a second tax group id read from committent_tax_group_id and kept
     * separate from taxGroupId; nothing here picks between them.
     */
    @SerializedName("committent_tax_group_id")
    public final String committentTaxGroupId;

    /**
     * URL адрес к изображению товара
     */
    public final String image;

    public final List<SkuRemote> skuList;
    public final List<AttributeValueRemote> attributeValues;
    @SerializedName("item_type")
    public final String itemType;
    @SerializedName("tax_mode")
    public final String taxMode;
    @SerializedName("tax_mode_source")
    public final String taxModeSource;

    /**
     * The field is spelled casRegisterItemType, while its key is cash_register_item_type.
     */
    @SerializedName("cash_register_item_type")
    public final String casRegisterItemType;

    public ItemRemote(String id,
                      String name,
                      String categoryId,
                      String vendorCode,
                      String code,
                      String description,
                      String taxGroupId,
                      String committentTaxGroupId,
                      String image,
                      List<SkuRemote> skuList,
                      List<AttributeValueRemote> attributeValues,
                      String itemType,
                      String taxMode,
                      String taxModeSource,
                      String casRegisterItemType) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.vendorCode = vendorCode;
        this.code = code;
        this.description = description;
        this.taxGroupId = taxGroupId;
        this.committentTaxGroupId = committentTaxGroupId;
        this.image = image;
        this.skuList = skuList;
        this.attributeValues = attributeValues;
        this.itemType = itemType;
        this.taxMode = taxMode;
        this.taxModeSource = taxModeSource;
        this.casRegisterItemType = casRegisterItemType;
    }
}
