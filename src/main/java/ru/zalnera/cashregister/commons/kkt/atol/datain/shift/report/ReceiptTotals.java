package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

/**
 * Shift totals of one kind of receipt: their count, their sum in roubles and the sum per payment
 * type.
 */
public class ReceiptTotals extends OperationTotals {

    /**
     * Null when the reply has no "payments" key.
     */
    @SerializedName("payments")
    private Payments payments;

    public Payments getPayments() {
        return payments;
    }

    @Override
    public String toString() {
        // Adds the payments after the parent's text, as in Sell{...}{payments = '...'}.
        return super.toString() + "{payments = '" + payments + "'}";
    }
}
