/*
 * Maps the totals of one shift from a shift report reply: income, outcome, receipts and cash
 * drawer objects plus the shift number, each bound by its JSON key. Gson creates the nested
 * objects recursively while parsing. Callers then walk down through the getters and must check for
 * null, since any absent key leaves its object field null.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

import com.google.gson.annotations.SerializedName;

public class ShiftTotals {

    @SerializedName("income")
    private Income income;

    @SerializedName("receipts")
    private Receipts receipts;

    @SerializedName("cashDrawer")
    private CashDrawer cashDrawer;

    /**
     * Primitive, so an absent key gives 0 rather than null.
     */
    @SerializedName("shiftNumber")
    private int shiftNumber;

    @SerializedName("outcome")
    private Outcome outcome;

    public void setIncome(Income income) {
        this.income = income;
    }

    public Income getIncome() {
        return income;
    }

    public void setReceipts(Receipts receipts) {
        this.receipts = receipts;
    }

    public Receipts getReceipts() {
        return receipts;
    }

    public void setCashDrawer(CashDrawer cashDrawer) {
        this.cashDrawer = cashDrawer;
    }

    public CashDrawer getCashDrawer() {
        return cashDrawer;
    }

    public void setShiftNumber(int shiftNumber) {
        this.shiftNumber = shiftNumber;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public void setOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    /**
     * Joins the nested toString results in field declaration order.
     */
    @Override
    public String toString() {
        return "ShiftTotals{" +
                        "income = '" + income + '\'' +
                        ",receipts = '" + receipts + '\'' +
                        ",cashDrawer = '" + cashDrawer + '\'' +
                        ",shiftNumber = '" + shiftNumber + '\'' +
                        ",outcome = '" + outcome + '\'' +
                        "}";
    }
}
