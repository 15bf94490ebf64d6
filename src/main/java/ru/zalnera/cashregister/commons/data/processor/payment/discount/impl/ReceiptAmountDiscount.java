/*
 * Applies a percentage discount to check items once the check's amount reaches a threshold. Each
 * calculation detail gives a threshold and a percent. apply compares the check's sum plus its
 * discount sum against each threshold. When a threshold is met, it passes the check, each item
 * that isApplicable accepts, and the percent to doApplyDiscount from AbstractDiscount.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.impl;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountCalculationDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountDivision;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountSetItemDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountTimeDetail;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItemDC;

public class ReceiptAmountDiscount extends AbstractDiscount {


    /**
     * The superclass constructor takes its arguments in a different order, so calcDetails and
     * setItemDetails are moved to the end of the super call to land in their matching slots.
     */
    public ReceiptAmountDiscount(String id, LocalDate startDate, LocalDate endDate, boolean isSummable, List<DiscountCalculationDetail> calcDetails, List<DiscountSetItemDetail> setItemDetails, List<DiscountTimeDetail> timeDetails, Set<String> itemIds, Set<String> categoryIds, List<DiscountDivision> divisions, Set<String> regionIds) {
        super(id, startDate, endDate, isSummable, itemIds, categoryIds, timeDetails, divisions, regionIds, calcDetails, setItemDetails);
    }

    @Override
    public void apply(CheckDC check) {
        // Details are not exclusive: every detail whose threshold is met applies its percent in
        // turn, and the base sum is read again on each pass.
        for (DiscountCalculationDetail detail : calcDetails) {
            long threshold = detail.getReceiptAmount();
            double discountPercent = detail.getReceiptDiscountPercent();

            // The discount sum is added back so discounts already on the check do not lower the
            // amount compared. With a sum of 900 and a discount sum of 100 the base is 1000, which
            // meets a threshold of 1000 because the test is inclusive.
            long baseCheckSum = check.getDiscountSum() + check.getSum();
            if (baseCheckSum >= threshold) {
                for (CheckItemDC checkItem : check.checkItemsDC) {
                    if (isApplicable(checkItem)) {
                        doApplyDiscount(check, checkItem, discountPercent);
                    }
                }
            }
        }
    }

    @Override
    public Discount.Type getType() {
        return Discount.Type.PROC_OF_CASH_RECEIPT_AMOUNT;
    }
}
