/*
 * Holds one payment of a check as a sum and a type string for Gson serialization. It is created
 * through a step builder and can be changed afterwards through setters.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

public class PaymentsItem {

    /**
     * Stays 0.0 when neither the builder step nor the setter is called, so such a payment is
     * written with a zero sum.
     */
    @SerializedName("sum")
    private double sum;
    @SerializedName("type")
    private String type;

    private PaymentsItem() {
    }

    public static PaymentsItemStep newInstance() {
        return new Builder();
    }

    public interface PaymentsItemStep {
        PaymentsItem build();

        PaymentsItemStep sum(double sum);

        PaymentsItemStep type(String type);
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getSum() {
        return sum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Puts quotes around the numeric sum as well; the text is only for logging, since Gson reads
     * the fields directly.
     */
    @Override
    public String toString() {
        return "PaymentsItem{" +
                "sum = '" + sum + '\'' +
                ",type = '" + type + '\'' +
                "}";
    }

    private static final class Builder implements PaymentsItemStep {
        private double sum;
        private String type;

        @Override
        public PaymentsItemStep sum(double sum) {
            this.sum = sum;
            return this;
        }

        @Override
        public PaymentsItemStep type(String type) {
            this.type = type;
            return this;
        }

        /**
         * Validates nothing and returns a new instance on every call.
         */
        @Override
        public PaymentsItem build() {
            PaymentsItem theObject = new PaymentsItem();
            theObject.sum = sum;
            theObject.type = type;
            return theObject;
        }
    }
}
