/*
 * Applies each calculation detail's receipt percent to the applicable items whose item order is a
 * multiple of the detail's unit sequence number, recording every hit through doApplyDiscount.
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

/**
 * Specifies a percent discount for every N-th applicable item of the check.
 *
 * @see Discount
 */
public class PositionCountDiscount extends AbstractDiscount {
    public PositionCountDiscount(
            String id,
            LocalDate startDate,
            LocalDate endDate,
            boolean isRegular,
            List<DiscountCalculationDetail> calcDetails,
            List<DiscountSetItemDetail> setItemDetails,
            List<DiscountTimeDetail> timeDetails,
            Set<String> itemIds,
            Set<String> categoryIds,
            List<DiscountDivision> divisions,
            Set<String> regionIds
    ) {
        // Unlike the cashier variants, this one receives isRegular directly and passes
        // setItemDetails through.
        super(id, startDate, endDate, isRegular, itemIds, categoryIds, timeDetails, divisions, regionIds,
                calcDetails, setItemDetails);
    }

    @Override
    public void apply(CheckDC check) {
        // Each detail makes its own pass over all items, so details with different sequence
        // numbers can mark different sets of items.
        for (DiscountCalculationDetail calcDetail : calcDetails) {
            for (CheckItemDC checkItem : check.checkItemsDC) {
                // The modulo test uses the item's own order value: with unitSeqNum 3, orders 3, 6
                // and 9 qualify and 4 does not; isApplicable runs first, so items out of scope
                // skip the modulo.
                if (isApplicable(checkItem) && checkItem.getItemOrder() % calcDetail.getUnitSeqNum() == 0)
                {
                    double discountPercent = calcDetail.getReceiptDiscountPercent();
                    doApplyDiscount(check, checkItem, discountPercent);
                }
            }
        }
    }

    @Override
    public Type getType() {
        return Type.PROC_FOR_EACH_NTH_UNIT_IN_ONE_LINE;
    }
}
