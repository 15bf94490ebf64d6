/*
 * Mutable record of one discount calculation: creation and update times, a percent value, the
 * receipt amount the discount was calculated on, a fixed amount, a maximum, and a unit sequence
 * number. The getters and setters only move values, and nothing here applies the percent, the
 * fixed amount or the maximum.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiscountCalculationDetailDto implements Serializable {

    private String id;
    /**
     * Times are longs read from created_at and updated_at, but the Java names are createDate and
     * updateDate.
     */
    @SerializedName("created_at")
    private long createDate;
    @SerializedName("updated_at")
    private long updateDate;

    /**
     * receiptDiscountPercent is a double read from proc_value, while each amount field is a long,
     * so arithmetic that mixes them gives a double.
     */
    @SerializedName("proc_value")
    private double receiptDiscountPercent;

    // Денежная сумма, на которую была рассчитана скидка
    @SerializedName("cash_receipt_amount")
    private long receiptAmount;
    // Скидка, фиксированная(если указана сумма скидки, а не процент)
    @SerializedName("fixed_amount")
    private long fixedAmount;
    // Максимально возможная сумма скидки
    @SerializedName("max_discount_amount")
    private long maxDiscountAmount;

    /**
     * Like the other primitive fields, an absent unit_seq_num key leaves 0.
     */
    @SerializedName("unit_seq_num")
    private long unitSeqNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public double getReceiptDiscountPercent() {
        return receiptDiscountPercent;
    }

    public void setReceiptDiscountPercent(double receiptDiscountPercent) {
        this.receiptDiscountPercent = receiptDiscountPercent;
    }

    public long getReceiptAmount() {
        return receiptAmount;
    }

    public void setReceiptAmount(long receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public long getFixedAmount() {
        return fixedAmount;
    }

    public void setFixedAmount(long fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public long getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(long maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public long getUnitSeqNum() {
        return unitSeqNum;
    }

    public void setUnitSeqNum(long unitSeqNum) {
        this.unitSeqNum = unitSeqNum;
    }
}
