/*
 * Applies the percent the cashier entered on the check for this discount id; the discount stays
 * idle when the check has no such entry.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.impl;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountDivision;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountTimeDetail;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItemDC;

/**
 * Specifies a cashier-determined discount.
 *
 * The cashier determines the discount percent, and this class applies it
 * to every applicable item of the check.
 */
public class CashierDeterminedDiscount extends AbstractDiscount {
    public CashierDeterminedDiscount(
            String id,
            LocalDate startDate,
            LocalDate endDate,
            boolean isSummable,
            List<DiscountTimeDetail> timeDetails,
            Set<String> itemIds,
            Set<String> categoryIds,
            List<DiscountDivision> divisions,
            Set<String> regionIds
    ) {
        // Calculation and set-item details are empty because the percent comes from the check, and
        // isSummable is passed on as the regular flag.
        super(id, startDate, endDate, isSummable, itemIds, categoryIds, timeDetails, divisions, regionIds,
                Collections.emptyList(), Collections.emptyList());
    }

    @Override
    public void apply(CheckDC check) {
        // The entered percent from cd is reused unchanged for each applicable item, so every item
        // gets the same rate and its own rounded sum.
        check.getCashierDiscount(getId()).ifPresent(cd -> {
            for (CheckItemDC checkItem : check.checkItemsDC) {
                if (isApplicable(checkItem)) {
                    doApplyDiscount(check, checkItem, cd.discountPercent);
                }
            }
        });
    }

    @Override
    public Type getType() {
        return Type.CASHIER_DECIDES;
    }
}
