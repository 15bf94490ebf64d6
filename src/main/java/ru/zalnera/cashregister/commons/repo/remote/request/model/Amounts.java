/*
 * Carries a shift's totals for an end-of-shift upload: cash and non-cash sales, cash and non-cash
 * refunds, replenishments and encashments. The constructor copies each value from a Shift and
 * turns the sentinel -1 into null. Setters allow any value to be changed after construction.
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;

public class Amounts {

    /**
     * Sent under the JSON key "sales_for_cash". Like the other fields, it is a boxed Long so that
     * it can hold null.
     */
    @SerializedName("sales_for_cash")
    private Long salesCash; //наличные продажи

    @SerializedName("sales_for_non_cash")
    private Long salesNonCash; //безналичные продажи

    @SerializedName("cash_refunds")
    private Long refundCash; //наличные возвраты

    @SerializedName("non_cash_refunds")
    private Long nonCashRefund; //безналичные возвраты

    /**
     * This field and encashments have no SerializedName, so Gson uses the field names as keys.
     */
    private Long replenishments; //внесения

    private Long encashments; //выемки

    /**
     * Each shift value equal to -1 becomes null, and any other value is kept. For example,
     * getSellCash() returning -1 gives salesCash null, while 0 stays 0 and 1500 stays 1500.
     */
    public Amounts(Shift shift) {
        this.salesCash = shift.getSellCash() == -1L ? null : shift.getSellCash();
        this.salesNonCash = shift.getSellCard() == -1L ? null : shift.getSellCard();
        this.refundCash = shift.getRefundCash() == -1L ? null : shift.getRefundCash();
        this.nonCashRefund = shift.getRefundCard() == -1L ? null : shift.getRefundCard();
        this.replenishments = shift.getIncome() == -1L ? null : shift.getIncome();
        this.encashments = shift.getOutcome() == -1L ? null : shift.getOutcome();
    }

    public Long getSalesCash() {
        return salesCash;
    }

    public void setSalesCash(Long salesCash) {
        this.salesCash = salesCash;
    }

    public Long getSalesNonCash() {
        return salesNonCash;
    }

    public void setSalesNonCash(Long salesNonCash) {
        this.salesNonCash = salesNonCash;
    }

    public Long getRefundCash() {
        return refundCash;
    }

    public void setRefundCash(Long refundCash) {
        this.refundCash = refundCash;
    }

    public Long getNonCashRefund() {
        return nonCashRefund;
    }

    public void setNonCashRefund(Long nonCashRefund) {
        this.nonCashRefund = nonCashRefund;
    }

    public Long getReplenishments() {
        return replenishments;
    }

    public void setReplenishments(Long replenishments) {
        this.replenishments = replenishments;
    }

    public Long getEncashments() {
        return encashments;
    }

    public void setEncashments(Long encashments) {
        this.encashments = encashments;
    }
}
