/*
 * An immutable settings record for weight barcodes. The constructor sets seven final fields once,
 * two nested enums give the format and the code source, and toString lists every field.
 */
package ru.zalnera.cashregister.commons.repo.local.prefs.model;

/**
 * There is no equals or hashCode override, so two templates with equal fields still compare by
 * reference.
 */
public class WeightBarcodeTemplate {
    public final boolean generateWeightBarcode;
    public final Format weightBarcodeFormat;
    public final int weightBarcodeLength;
    public final int weightBarcodePrefix;
    public final Source weightBarcodeSource;
    public final int weightBarcodeCode;
    public final int weightBarcodeWeight;

    /**
     * The barcode formats a template can name; the constructor also accepts null here.
     */
    public enum Format {EAN13,Code39}
    public enum Source {ITEM_CODE,VENDOR_CODE}

    /**
     * Stores each argument as given with no checks, so a null format or source, or a negative
     * length, prefix, code or weight value, is kept unchanged.
     */
    public WeightBarcodeTemplate(boolean generateWeightBarcode, Format weightBarcodeFormat, int weightBarcodeLength, int weightBarcodePrefix, Source weightBarcodeSource, int weightBarcodeCode, int weightBarcodeWeight) {
        this.generateWeightBarcode = generateWeightBarcode;
        this.weightBarcodeFormat = weightBarcodeFormat;
        this.weightBarcodeLength = weightBarcodeLength;
        this.weightBarcodePrefix = weightBarcodePrefix;
        this.weightBarcodeSource = weightBarcodeSource;
        this.weightBarcodeCode = weightBarcodeCode;
        this.weightBarcodeWeight = weightBarcodeWeight;
    }

    @Override
    public String toString() {
        return "WeightBarcodeTemplate{" +
                "generateWeightBarcode=" + generateWeightBarcode +
                ", weightBarcodeFormat=" + weightBarcodeFormat +
                ", weightBarcodeLength=" + weightBarcodeLength +
                ", weightBarcodePrefix=" + weightBarcodePrefix +
                ", weightBarcodeSource=" + weightBarcodeSource +
                ", weightBarcodeCode=" + weightBarcodeCode +
                ", weightBarcodeWeight=" + weightBarcodeWeight +
                '}';
    }
}
