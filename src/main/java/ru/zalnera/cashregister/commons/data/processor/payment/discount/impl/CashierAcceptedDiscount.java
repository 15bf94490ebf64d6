/*
 * Applies a percent set in the calculation details, but only once the check holds a cashier entry
 * for this discount id; without that entry apply does nothing. Each detail's receipt percent goes
 * to every applicable item through doApplyDiscount.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.impl;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountCalculationDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountDivision;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountSetItemDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountTimeDetail;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItemDC;

public class CashierAcceptedDiscount extends AbstractDiscount {
    public CashierAcceptedDiscount(
            String id,
            LocalDate startDate,
            LocalDate endDate,
            boolean isSummable,
            List<DiscountCalculationDetail> calcDetails,
            List<DiscountSetItemDetail> setItemDetails,
            Set<String> itemIds,
            Set<String> categoryIds,
            List<DiscountTimeDetail> timeDetails,
            List<DiscountDivision> divisions,
            Set<String> regionIds
    ) {
        // The isSummable argument becomes the regular flag, which decides which group of items
        // isApplicable rejects.
        super(id, startDate, endDate, isSummable, itemIds, categoryIds, timeDetails, divisions, regionIds,
                calcDetails, setItemDetails);
    }

    @Override
    public void apply(CheckDC check) {
        check.getCashierDiscount(getId()).ifPresent(cd -> {
            // Percents come from the configuration, not from the cashier entry, whose presence
            // only switches the discount on; each detail makes its own pass over the items.
            for (DiscountCalculationDetail calcDetail : calcDetails) {
                double percent = calcDetail.getReceiptDiscountPercent();

                for (CheckItemDC checkItem : check.checkItemsDC) {
                    if (isApplicable(checkItem)) {
                        doApplyDiscount(check, checkItem, percent);
                    }
                }
            }
        });
    }

    @Override
    public Type getType() {
        return Type.CASHIER_DECIDES_ON_PROC;
    }
}
