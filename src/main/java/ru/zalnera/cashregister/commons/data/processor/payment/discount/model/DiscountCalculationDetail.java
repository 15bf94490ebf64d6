/*
 * Holds one immutable set of discount calculation values: a receipt percent, a receipt amount, a
 * fixed amount, a unit sequence number and a maximum discount amount. It is built either from
 * explicit values or by copying each field of a DiscountCalculationDetailEntity, and it is
 * Serializable. ReceiptAmountDiscount reads the receipt amount as its threshold and the percent as
 * its rate.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.model;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountCalculationDetailEntity;

public class DiscountCalculationDetail implements Serializable {

    private final double receiptDiscountPercent;
    private final long receiptAmount;
    private final long fixedAmount;
    private final long maxDiscountAmount;
    private final long unitSeqNum;

    /**
     * Delegates to the full constructor with a maximum discount amount of 0.
     */
    public DiscountCalculationDetail(double receiptDiscountPercent, long receiptAmount,
                                     long fixedAmount, long unitSeqNum) {
        this(receiptDiscountPercent, receiptAmount, fixedAmount, unitSeqNum, 0);

    }

    /**
     * unitSeqNum comes before maxDiscountAmount here, unlike in the field declarations, so
     * positional calls must follow this parameter order.
     */
    public DiscountCalculationDetail(double receiptDiscountPercent, long receiptAmount,
                                     long fixedAmount, long unitSeqNum, long maxDiscountAmount) {
        this.receiptDiscountPercent = receiptDiscountPercent;
        this.receiptAmount = receiptAmount;
        this.fixedAmount = fixedAmount;
        this.unitSeqNum = unitSeqNum;
        this.maxDiscountAmount = maxDiscountAmount;
    }


    /**
     * The values are copied at construction, so later changes to the entity are not reflected in
     * this object.
     */
    public DiscountCalculationDetail(DiscountCalculationDetailEntity entity) {
        this.receiptDiscountPercent = entity.getReceiptDiscountPercent();
        this.receiptAmount = entity.getReceiptAmount();
        this.fixedAmount = entity.getFixedAmount();
        this.unitSeqNum = entity.getUnitSeqNum();
        this.maxDiscountAmount = entity.getMaxDiscountAmount();
    }

    public double getReceiptDiscountPercent() {
        return receiptDiscountPercent;
    }

    public long getReceiptAmount() {
        return receiptAmount;
    }

    public long getFixedAmount() {
        return fixedAmount;
    }

    public long getUnitSeqNum() {
        return unitSeqNum;
    }

    public long getMaxDiscountAmount() {
        return maxDiscountAmount;
    }
}
