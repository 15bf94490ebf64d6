package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

/**
 * Shift totals of one kind of operation: their count and their sum in roubles.
 */
public class OperationTotals {

    /**
     * Only toString reads this count.
     */
    @SerializedName("count")
    private int count;

    /**
     * In roubles, as the device reports it.
     */
    @SerializedName("sum")
    private double sum;

    public double getSum() {
        return sum;
    }

    @Override
    public String toString() {
        // Prints the subclass name, such as Income{count = '2',sum = '300.0'}.
        return getClass().getSimpleName() + "{" +
                        "count = '" + count + '\'' +
                        ",sum = '" + sum + '\'' +
                        "}";
    }
}
