/*
 * Holds the data for one receipt position. The position is assembled through the nested Builder
 * and copied into public fields by the private constructor. All fields are final except
 * measurementUnit, which stays writable after build. Builder setters store values without
 * validation and return the builder for chaining. Anything not set keeps Java's default: null, 0,
 * 0.0 or false. build() creates a new position from the builder's current values on each call, so
 * one builder can yield several positions.
 */
package ru.zalnera.cashregister.commons.kkt.model;

import org.jetbrains.annotations.NotNull;

public class ChequePosition {
    public final ChequeType checkType;
    public final String name;
    public final double quantity;
    public final long price;
    public final VatTax tax;
    public final boolean isMarkedAlco;
    public final String markingType;
    public final String markingCode;
    public final ItemSign paymentItemSign;
    public final TypeSign paymentTypeSign;
    public final String industryProperties;
    /**
     * The only non-final field; code holding a position can change it after construction.
     */
    public int measurementUnit;

    /**
     * Copies every builder field; positions are created only through Builder.build().
     */
    private ChequePosition(Builder builder) {
        checkType = builder.checkType;
        name = builder.name;
        quantity = builder.quantity;
        price = builder.price;
        tax = builder.tax;
        isMarkedAlco = builder.isMarkedAlco;
        markingType = builder.markingType;
        markingCode = builder.markingCode;
        measurementUnit = builder.measurementUnit;
        paymentItemSign = builder.paymentItemSign;
        paymentTypeSign = builder.paymentTypeSign;
        industryProperties = builder.industryProperties;
    }

    /**
     * Mutable and unsynchronized; a builder should not be shared between threads while it is being
     * filled.
     */
    public static class Builder {
        private ChequeType checkType;
        private String name;
        private double quantity;
        private long price;
        private VatTax tax;
        private boolean isMarkedAlco;
        private String markingType;
        private String markingCode;
        private ItemSign paymentItemSign;
        private TypeSign paymentTypeSign;
        private String industryProperties;
        private int measurementUnit;

        public Builder withCheckType(ChequeType checkType) {
            this.checkType = checkType;
            return this;
        }

        public Builder withName(@NotNull String name) {
            this.name = name;
            return this;
        }

        /**
         * Fractional quantities fit, since the field is a double; no range check is made.
         */
        public Builder withQuantity(double quantity) {
            this.quantity = quantity;
            return this;
        }

        /**
         * Stored as given; zero or negative prices are not rejected.
         */
        public Builder withPrice(long price) {
            this.price = price;
            return this;
        }

        public Builder withVatTax(VatTax vatTax) {
            this.tax = vatTax;
            return this;
        }

        public Builder withMarkedAlco(boolean markedAlco) {
            isMarkedAlco = markedAlco;
            return this;
        }

        public Builder withMarkingType(String markingType) {
            this.markingType = markingType;
            return this;
        }

        public Builder withMarkingCode(String markingCode) {
            this.markingCode = markingCode;
            return this;
        }

        public Builder withPaymentTypeSign(TypeSign paymentTypeSign) {
            this.paymentTypeSign = paymentTypeSign;
            return this;
        }

        public Builder withItemSign(ItemSign paymentItemSign) {
            this.paymentItemSign = paymentItemSign;
            return this;
        }

        public Builder withMeasurementUnit(int measurementUnit) {
            this.measurementUnit = measurementUnit;
            return this;
        }

        public Builder withIndustryProperties(String industryProperties) {
            this.industryProperties = industryProperties;
            return this;
        }

        /**
         * Fields are copied, so later setter calls do not change positions already built.
         */
        public ChequePosition build() {
            return new ChequePosition(this);
        }

    }
}
