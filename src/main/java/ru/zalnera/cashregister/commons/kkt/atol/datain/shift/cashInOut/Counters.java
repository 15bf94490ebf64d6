/*
 * Holds the cash amount Gson reads from the counters object of a cash-in/out reply. A missing
 * cashSum key leaves it at 0.0.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.cashInOut;

import com.google.gson.annotations.SerializedName;

public class Counters {

    @SerializedName("cashSum")
    private double cashSum;

    public void setCashSum(double cashSum) {
        this.cashSum = cashSum;
    }

    public double getCashSum() {
        return cashSum;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Counters{")
                .append("cashSum = '" + cashSum + '\'')
                .append("}")
                .toString();
    }
}
