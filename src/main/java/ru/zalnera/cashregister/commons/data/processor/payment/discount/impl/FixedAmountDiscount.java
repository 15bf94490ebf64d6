/*
 * For each calculation detail whose receipt threshold is met, tries to place the detail's fixed
 * amount over the applicable items, weighting by base sum and capping each item at its still
 * undiscounted sum.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation.AllocationResult;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation.AllocationTarget;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation.ProportionalAmountAllocator;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountCalculationDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountDivision;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountTimeDetail;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItemDC;

/**
 * Specifies a discount with a fixed amount.
 *
 * The amount is distributed proportionally across the applicable items of the check;
 * it is applied only if it fits completely into their remaining sums.
 */
public class FixedAmountDiscount extends AbstractDiscount {
    private final ProportionalAmountAllocator allocator = new ProportionalAmountAllocator();

    public FixedAmountDiscount(
            String id,
            LocalDate startDate,
            LocalDate endDate,
            boolean isSummable,
            List<DiscountCalculationDetail> calcDetails,
            List<DiscountTimeDetail> timeDetails,
            Set<String> itemIds,
            Set<String> categoryIds,
            List<DiscountDivision> divisions,
            Set<String> regionIds
    ) {
        super(id, startDate, endDate, isSummable, itemIds, categoryIds, timeDetails, divisions, regionIds,
                calcDetails, Collections.emptyList());
    }

    @Override
    public void apply(CheckDC check) {
        // Details run independently in list order; several can apply to one check, each rebuilding
        // its targets from the current item state.
        for (DiscountCalculationDetail calcDetail : calcDetails) {
            // this condition should be checked against the pre-discounted sum
            long baseCheckSum = check.getDiscountSum() + check.getSum();
            if (baseCheckSum < calcDetail.getReceiptAmount())
                continue;

            List<CheckItemDC> eligibleItems = new ArrayList<>();
            List<AllocationTarget> targets = new ArrayList<>();
            for (CheckItemDC checkItem : check.checkItemsDC) {
                if (isApplicable(checkItem)) {
                    // The cap here is the whole undiscounted remainder; no per-unit minimum is
                    // kept.
                    long capacity = checkItem.getBaseSum() - checkItem.getDiscountSum();
                    eligibleItems.add(checkItem);
                    targets.add(new AllocationTarget(checkItem.getBaseSum(), capacity));
                }
            }

            AllocationResult result = allocator.allocate(calcDetail.getFixedAmount(), targets);
            // All or nothing: if any part cannot be placed, this detail adds nothing and the loop
            // moves to the next one.
            if (result.getUnallocatedAmount() != 0L)
                continue;

            for (int i = 0; i < eligibleItems.size(); i++) {
                // Allocations line up by index with eligibleItems because both lists are filled in
                // the same pass.
                doApplyDiscountAmount(check, eligibleItems.get(i), result.getAllocations().get(i));
            }
        }
    }

    @Override
    public Type getType() {
        return Type.FIXED_AMOUNT;
    }
}
