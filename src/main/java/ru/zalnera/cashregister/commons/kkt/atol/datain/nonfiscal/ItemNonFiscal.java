/*
 * A non-fiscal print line item that Gson maps to and from JSON under the same key names as its six
 * fields. Callers get a step object from newInstance, chain setters on it in any order, and call
 * build, which copies the collected values onto a new instance through the private constructor.
 * The plain setters still allow the result to be changed afterwards. By default Gson skips null
 * strings when writing, but always writes scale, so an unset scale goes out as 0.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.nonfiscal;

import com.google.gson.annotations.SerializedName;

public class ItemNonFiscal {

    @SerializedName("text")
    private String text;

    @SerializedName("type")
    private String type;

    @SerializedName("alignment")
    private String alignment;

    @SerializedName("barcodeType")
    private String barcodeType;

    @SerializedName("scale")
    private int scale;

    @SerializedName("barcode")
    private String barcode;

    /**
     * Private, so code outside this class builds instances through newInstance; Gson can still
     * create instances reflectively when reading JSON.
     */
    private ItemNonFiscal() {
    }

    /**
     * Each call returns a fresh Builder, so two callers never share collected values.
     */
    public static ItemNonFiscalStep newInstance() {
        return new Builder();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("ItemsItem{")
                .append("text = '" + text + '\'')
                .append(",type = '" + type + '\'')
                .append(",alignment = '" + alignment + '\'')
                .append(",barcodeType = '" + barcodeType + '\'')
                .append(",scale = '" + scale + '\'')
                .append(",barcode = '" + barcode + '\'')
                .append("}")
                .toString();
    }

    /**
     * Every method is open at every point, so nothing forces a field to be set before build.
     * Strings never given stay null and scale stays 0.
     */
    public interface ItemNonFiscalStep {
        ItemNonFiscal build();
        ItemNonFiscalStep text(String text);
        ItemNonFiscalStep type(String type);
        ItemNonFiscalStep alignment(String alignment);
        ItemNonFiscalStep barcodeType(String barcodeType);
        ItemNonFiscalStep scale(int scale);
        ItemNonFiscalStep barcode(String barcode);
    }

    private static final class Builder implements ItemNonFiscalStep {
        private String text;
        private String type;
        private String alignment;
        private String barcodeType;
        /**
         * Primitive, so there is no unset state: build passes 0 when scale was never called.
         */
        private int scale;
        private String barcode;

        @Override
        public ItemNonFiscalStep text(String text) {
            this.text = text;
            return this;
        }

        @Override
        public ItemNonFiscalStep type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public ItemNonFiscalStep alignment(String alignment) {
            this.alignment = alignment;
            return this;
        }

        @Override
        public ItemNonFiscalStep barcodeType(String barcodeType) {
            this.barcodeType = barcodeType;
            return this;
        }

        @Override
        public ItemNonFiscalStep scale(int scale) {
            this.scale = scale;
            return this;
        }

        @Override
        public ItemNonFiscalStep barcode(String barcode) {
            this.barcode = barcode;
            return this;
        }

        /**
         * Reads the builder's current values at call time. Calling build twice gives two separate
         * objects, and setters called between the calls affect only the second.
         */
        @Override
        public ItemNonFiscal build() {
            ItemNonFiscal theObject = new ItemNonFiscal();
            theObject.text = text;
            theObject.type = type;
            theObject.alignment = alignment;
            theObject.barcodeType = barcodeType;
            theObject.scale = scale;
            theObject.barcode = barcode;
            return theObject;
        }
    }
}
