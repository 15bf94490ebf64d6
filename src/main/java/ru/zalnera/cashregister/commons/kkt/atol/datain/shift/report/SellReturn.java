package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

/**
 * Shift totals of sale refund receipts: their count, their sum in roubles and the sum per payment type.
 */
public class SellReturn {

    @SerializedName("count")
    private int count;

    /**
     * In roubles, as the device reports it.
     */
    @SerializedName("sum")
    private double sum;

    @SerializedName("payments")
    private Payments payments;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getSum() {
        return sum;
    }

    public void setPayments(Payments payments) {
        this.payments = payments;
    }

    public Payments getPayments() {
        return payments;
    }

    @Override
    public String toString() {
        return "SellReturn{" +
                        "count = '" + count + '\'' +
                        ",sum = '" + sum + '\'' +
                        ",payments = '" + payments + '\'' +
                        "}";
    }
}
