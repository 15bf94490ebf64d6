/*
 * Gson reads the drawer sum into a double; an absent "sum" key leaves it at 0.0.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

/**
 * Cash in the drawer, in roubles.
 */
public class CashDrawer {

    /**
     * A double: 0.29 times 100 gives 28.999999999999996, so a cast to kopecks would lose one.
     */
    @SerializedName("sum")
    private double sum;

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getSum() {
        return sum;
    }

    @Override
    public String toString() {
        return "CashDrawer{" +
                        "sum = '" + sum + '\'' +
                        "}";
    }
}
