package ru.zalnera.cashregister.commons.data.processor.payment;

import com.annimon.stream.Optional;

import java.util.Set;

import ru.zalnera.cashregister.commons.data.processor.Processor;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;

/**
 * Applies discounts to a check in order: non-regular first, then regular.
 */
public interface DiscountCalculator extends Processor {
    Check calculateDiscount(Check check);
    
    /**
     * Finds a discount by its ID
     * @param discountId The discount ID to search for
     * @return Optional containing the discount if found
     */
    Optional<Discount> findDiscount(String discountId);
    
    /**
     * Gets the set of logical positions that are eligible for a cashier-selected amount discount.
     * This method applies all discounts BEFORE the target discount,
     * then returns the eligible positions for the target discount.
     * 
     * @param check The check before applying the target discount
     * @param discountId The ID of the cashier-selected amount discount
     * @return Set of logical position keys eligible for this discount
     */
    Set<LogicalPositionKey> getEligibleLogicalPositions(Check check, String discountId);
}
