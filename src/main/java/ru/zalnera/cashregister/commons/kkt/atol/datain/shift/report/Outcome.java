package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

/**
 * Shift totals of cash withdrawals: their count and their sum in roubles.
 */
public class Outcome {

    @SerializedName("count")
    private int count;

    @SerializedName("sum")
    private double sum;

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

    @Override
    public String toString() {
        return "Outcome{" +
                        "count = '" + count + '\'' +
                        ",sum = '" + sum + '\'' +
                        "}";
    }
}
