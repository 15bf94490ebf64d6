/*
 * Holds per-payment-type amounts from a shift report, one double per JSON key, filled by Gson and
 * read through getters. Fields default to 0.0, so a key missing from the JSON reads the same as a
 * zero amount. The amounts are doubles, so sums built from them carry binary floating-point
 * rounding, for example 0.1 + 0.2 gives 0.30000000000000004.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

public class Payments {

    @SerializedName("other")
    private double other;

    @SerializedName("electronically")
    private double electronically;

    /**
     * The JSON key contains a hyphen, which is not legal in a Java identifier, so this annotation
     * is what binds the key to the hyphen-free field name; the same holds for the other four
     * userPaymentType fields, and without it Gson would look for userPaymentType5 and leave the
     * value at 0.0.
     */
    @SerializedName("userPaymentType-5")
    private double userPaymentType5;

    @SerializedName("prepaid")
    private double prepaid;

    @SerializedName("userPaymentType-4")
    private double userPaymentType4;

    @SerializedName("credit")
    private double credit;

    @SerializedName("userPaymentType-1")
    private double userPaymentType1;

    @SerializedName("cash")
    private double cash;

    @SerializedName("userPaymentType-3")
    private double userPaymentType3;

    @SerializedName("userPaymentType-2")
    private double userPaymentType2;

    public void setOther(double other) {
        this.other = other;
    }

    public double getOther() {
        return other;
    }

    public void setElectronically(double electronically) {
        this.electronically = electronically;
    }

    public double getElectronically() {
        return electronically;
    }

    public void setUserPaymentType5(double userPaymentType5) {
        this.userPaymentType5 = userPaymentType5;
    }

    public double getUserPaymentType5() {
        return userPaymentType5;
    }

    public void setPrepaid(double prepaid) {
        this.prepaid = prepaid;
    }

    public double getPrepaid() {
        return prepaid;
    }

    public void setUserPaymentType4(double userPaymentType4) {
        this.userPaymentType4 = userPaymentType4;
    }

    public double getUserPaymentType4() {
        return userPaymentType4;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public double getCredit() {
        return credit;
    }

    public void setUserPaymentType1(double userPaymentType1) {
        this.userPaymentType1 = userPaymentType1;
    }

    public double getUserPaymentType1() {
        return userPaymentType1;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public double getCash() {
        return cash;
    }

    public void setUserPaymentType3(double userPaymentType3) {
        this.userPaymentType3 = userPaymentType3;
    }

    public double getUserPaymentType3() {
        return userPaymentType3;
    }

    public void setUserPaymentType2(double userPaymentType2) {
        this.userPaymentType2 = userPaymentType2;
    }

    public double getUserPaymentType2() {
        return userPaymentType2;
    }

    /**
     * Labels use the JSON keys, hyphens included, rather than the field names, and each double
     * prints in Java's default form, e.g. cash = '150.0'.
     */
    @Override
    public String toString() {
        return "Payments{" +
                        "other = '" + other + '\'' +
                        ",electronically = '" + electronically + '\'' +
                        ",userPaymentType-5 = '" + userPaymentType5 + '\'' +
                        ",prepaid = '" + prepaid + '\'' +
                        ",userPaymentType-4 = '" + userPaymentType4 + '\'' +
                        ",credit = '" + credit + '\'' +
                        ",userPaymentType-1 = '" + userPaymentType1 + '\'' +
                        ",cash = '" + cash + '\'' +
                        ",userPaymentType-3 = '" + userPaymentType3 + '\'' +
                        ",userPaymentType-2 = '" + userPaymentType2 + '\'' +
                        "}";
    }
}
