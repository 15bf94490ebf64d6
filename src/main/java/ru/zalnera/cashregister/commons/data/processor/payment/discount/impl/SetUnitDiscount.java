/*
 * Defines the discount reported as PROC_FOR_UNIT_FROM_SET, whose configuration includes per-item
 * set details, each an item id with its own percent. Apart from reporting its type, it has two
 * private helpers that flatten a check's items and the discount's set details into lists of item
 * ids. All other behaviour is inherited from AbstractDiscount.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountCalculationDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountDivision;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountSetItemDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountTimeDetail;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;

public class SetUnitDiscount extends AbstractDiscount {

    /**
     * finishDate is passed as the superclass end date. calcDetails and setItemDetails move to the
     * end of the super call to match its parameter order.
     */
    public SetUnitDiscount(String id,
                           LocalDate startDate,
                           LocalDate finishDate,
                           boolean isSummable,
                           List<DiscountCalculationDetail> calcDetails,
                           List<DiscountSetItemDetail> setItemDetails,
                           List<DiscountTimeDetail> timeDetails,
                           Set<String> itemIds,
                           Set<String> categoryIds,
                           List<DiscountDivision> divisions,
                           Set<String> regionIds) {
        super(id, startDate, finishDate, isSummable, itemIds, categoryIds, timeDetails, divisions,
                regionIds, calcDetails, setItemDetails);
    }

    /**
     * Collects the item id of each check item in check order. An item on several lines yields its
     * id several times, and a check with no items gives an empty list.
     */
    private List<String> getCheckItemIds(Check check) {
        List<String> ids = new ArrayList<>();
        for (CheckItem checkItem : check.getCheckItems()) {
            ids.add(checkItem.getItemId());
        }
        return ids;
    }

    /**
     * Reads the setItemDetails held by AbstractDiscount, keeping their order and duplicates. The
     * percent of each detail is dropped, leaving only ids.
     */
    private List<String> getDiscountItemIds() {

        List<String> ids = new ArrayList<>();
        for (DiscountSetItemDetail detail : setItemDetails) {
            ids.add(detail.getItemId());
        }

        return ids;
    }

    @Override
    public Discount.Type getType() {
        return Discount.Type.PROC_FOR_UNIT_FROM_SET;
    }
}
