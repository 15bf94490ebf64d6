/*
 * Defines a discount whose only behaviour of its own is reporting the
 * PROC_FOR_EACH_NTH_UNIT_IN_CASH_RECEIPT type. Construction, item filtering and any applying logic
 * are inherited from AbstractDiscount.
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

public class ReceiptPositionDiscount extends AbstractDiscount {


    /**
     * The arguments are reordered for the superclass: calcDetails and setItemDetails go last in
     * the super call to match its parameter order.
     */
    public ReceiptPositionDiscount(String id, LocalDate startDate, LocalDate endDate,
                                   boolean isSummable, List<DiscountCalculationDetail> calcDetails,
                                   List<DiscountSetItemDetail> setItemDetails,
                                   List<DiscountTimeDetail> timeDetails,
                                   Set<String> itemIds, Set<String> categoryIds,
                                   List<DiscountDivision> divisions, Set<String> regionIds) {
        super(id, startDate, endDate, isSummable, itemIds, categoryIds, timeDetails, divisions, regionIds,
                calcDetails, setItemDetails);
    }

    /**
     * Beyond its class, this value is the only thing that sets this discount apart from other
     * AbstractDiscount subclasses, since it adds no other members.
     */
    @Override
    public Discount.Type getType() {
        return Discount.Type.PROC_FOR_EACH_NTH_UNIT_IN_CASH_RECEIPT;
    }
}
