/*
 * Holds the tax block of an item, a type string and a sum, mapped to JSON by Gson. It is built
 * through a step builder whose build copies both values into a new instance, and it stays
 * changeable through setters.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

public class Tax {

    @SerializedName("type")
    private String type;
    /**
     * Stays 0.0 when neither the builder step nor the setter is called.
     */
    @SerializedName("sum")
    private double sum;

    private Tax() {
    }

    public static TaxStep newInstance() {
        return new Builder();
    }

    public interface TaxStep {
        Tax build();

        TaxStep type(String type);

        TaxStep sum(double sum);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    /**
     * Prints the type and the sum in quotes; the text is only for logging, since Gson reads the
     * fields directly.
     */
    @Override
    public String toString() {
        return "Tax{" +
                "type = '" + type + '\'' +
                "sum ='" + sum + '\'' +
                "}";
    }

    private static final class Builder implements TaxStep {
        private String type;
        private double sum;

        @Override
        public TaxStep type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public TaxStep sum(double sum) {
            this.sum = sum;
            return this;
        }

        /**
         * Validates nothing and returns a new Tax on every call.
         */
        @Override
        public Tax build() {
            Tax theObject = new Tax();
            theObject.type = type;
            theObject.sum = sum;
            return theObject;
        }
    }
}
