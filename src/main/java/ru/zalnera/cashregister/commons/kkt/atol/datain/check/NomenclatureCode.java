/*
 * Holds a nomenclature code block with a GTIN, a serial and a type, mapped to JSON by Gson. The
 * constructor is private, so outside this class an instance comes from the step builder, whose
 * build copies the three values without checking them. All three fields also have public setters,
 * so a built instance can still be changed afterwards.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.atol.datain.JsonBlock;

public class NomenclatureCode implements JsonBlock {

    @SerializedName("gtin")
    private String gtin;
    @SerializedName("serial")
    private String serial;
    @SerializedName("type")
    private String type;
    /**
     * These static strings are not serialized with the object, since Gson skips static fields by
     * default; they are values offered for the type field.
     */
    public static String FURS = "furs";
    public static String TOBACCO = "tobacco";
    public static String SHOES = "shoes";
    public static String OTHER = "other";
    public static String EGAIS20 = "egais20";
    public static String EGAIS30 = "egais30";

    private NomenclatureCode() {
    }

    public static NomenclatureCodeStep newInstance() {
        return new Builder();
    }

    public interface NomenclatureCodeStep {
        NomenclatureCode build();

        NomenclatureCodeStep gtin(String gtin);

        NomenclatureCodeStep serial(String serial);

        NomenclatureCodeStep type(String type);
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getGtin() {
        return gtin;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Satisfies JsonBlock and returns the raw type string, which may be any value set through the
     * builder or setter, not only one of the constants above.
     */
    @Override
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NomenclatureCode{" +
                "gtin = '" + gtin + '\'' +
                ",serial = '" + serial + '\'' +
                ",type = '" + type + '\'' +
                "}";
    }

    private static final class Builder implements NomenclatureCodeStep {
        private String gtin;
        private String serial;
        private String type;

        @Override
        public NomenclatureCodeStep gtin(String gtin) {
            this.gtin = gtin;
            return this;
        }

        @Override
        public NomenclatureCodeStep serial(String serial) {
            this.serial = serial;
            return this;
        }

        @Override
        public NomenclatureCodeStep type(String type) {
            this.type = type;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so calling it again
         * after more steps gives a second, different object.
         */
        @Override
        public NomenclatureCode build() {
            NomenclatureCode theObject = new NomenclatureCode();
            theObject.gtin = gtin;
            theObject.serial = serial;
            theObject.type = type;
            return theObject;
        }
    }
}
