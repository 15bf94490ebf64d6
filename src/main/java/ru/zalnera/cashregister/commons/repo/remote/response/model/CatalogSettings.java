/*
 * Catalog-wide settings from the server: whether stock is accounted separately, the tax groups,
 * ids of the free price and correction catalog items and their derivatives, and the weight barcode
 * parameters. The first six fields are public and mutable, while the seven weight barcode fields
 * are final, so code can replace the tax groups or item ids after loading but not the barcode
 * settings. toString prints every field and shows the tax group list through that list's own
 * toString.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CatalogSettings implements Serializable {
    /**
     * stockAccounting is filled from use_separate_stock_accounting; the Java name drops the word
     * separate, so search by the JSON key when tracing it.
     */
    @SerializedName("use_separate_stock_accounting")
    public boolean stockAccounting;
    @SerializedName("tax_groups")
    public List<TaxGroupRemote> taxGroups;
    @SerializedName("free_price_catalog_item_id")
    public String freePriceCatalogItemId;
    @SerializedName("free_price_catalog_item_derivative_id")
    public String freePriceCatalogItemDerivativeId;
    @SerializedName("correction_catalog_item_id")
    public String correctionCatalogItemId;
    @SerializedName("correction_catalog_item_derivative_id")
    public String correctionCatalogItemDerivativeId;

    /**
     * The weight barcode fields below are final; length, prefix, code and weight are primitive
     * ints, so an absent key leaves 0 rather than null.
     */
    @SerializedName("generate_weight_barcode")
    public final boolean generateWeightBarcode;
    @SerializedName("weight_barcode_format")
    public final String weightBarcodeFormat;
    @SerializedName("weight_barcode_length")
    public final int weightBarcodeLength;
    @SerializedName("weight_barcode_prefix")
    public final int weightBarcodePrefix;
    @SerializedName("weight_barcode_source")
    public final String weightBarcodeSource;
    @SerializedName("weight_barcode_code")
    public final int weightBarcodeCode;
    @SerializedName("weight_barcode_weight")
    public final int weightBarcodeWeight;

    public CatalogSettings(
            boolean stockAccounting,
            List<TaxGroupRemote> taxGroups,
            String freePriceCatalogItemId,
            String freePriceCatalogItemDerivativeId,
            String correctionCatalogItemId,
            String correctionCatalogItemDerivativeId,
            boolean generateWeightBarcode,
            String weightBarcodeFormat,
            int weightBarcodeLength,
            int weightBarcodePrefix,
            String weightBarcodeSource,
            int weightBarcodeCode,
            int weightBarcodeWeight
    ) {
        this.stockAccounting = stockAccounting;
        this.taxGroups = taxGroups;
        this.freePriceCatalogItemId = freePriceCatalogItemId;
        this.freePriceCatalogItemDerivativeId = freePriceCatalogItemDerivativeId;
        this.correctionCatalogItemId = correctionCatalogItemId;
        this.correctionCatalogItemDerivativeId = correctionCatalogItemDerivativeId;
        this.generateWeightBarcode = generateWeightBarcode;
        this.weightBarcodeFormat = weightBarcodeFormat;
        this.weightBarcodeLength = weightBarcodeLength;
        this.weightBarcodePrefix = weightBarcodePrefix;
        this.weightBarcodeSource = weightBarcodeSource;
        this.weightBarcodeCode = weightBarcodeCode;
        this.weightBarcodeWeight = weightBarcodeWeight;
    }

    /**
     * Ids and format strings are printed inside single quotes, so a null prints as 'null' and
     * looks like text; check the field itself rather than this output.
     */
    @Override
    public String toString() {
        return "CatalogSettings{" +
                "stockAccounting=" + stockAccounting +
                ", taxGroups=" + taxGroups +
                ", freePriceCatalogItemId='" + freePriceCatalogItemId + '\'' +
                ", freePriceCatalogItemDerivativeId='" + freePriceCatalogItemDerivativeId + '\'' +
                ", correctionCatalogItemId='" + correctionCatalogItemId + '\'' +
                ", correctionCatalogItemDerivativeId='" + correctionCatalogItemDerivativeId + '\'' +
                ", generateWeightBarcode=" + generateWeightBarcode +
                ", weightBarcodeFormat='" + weightBarcodeFormat + '\'' +
                ", weightBarcodeLength=" + weightBarcodeLength +
                ", weightBarcodePrefix=" + weightBarcodePrefix +
                ", weightBarcodeSource='" + weightBarcodeSource + '\'' +
                ", weightBarcodeCode=" + weightBarcodeCode +
                ", weightBarcodeWeight=" + weightBarcodeWeight +
                '}';
    }
}
