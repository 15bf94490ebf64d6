/*
 * Applies cached discounts to a check in a fixed order, keeping only those active now and valid
 * for the configured division and regions. calculateDiscount wraps the check in a CheckDC, lets
 * each matching discount act on it, then converts it back. getEligibleLogicalPositions replays the
 * same order but stops at the target discount, so its positions reflect every earlier discount.
 * Both methods sort the cache's list in place.
 */
package ru.zalnera.cashregister.commons.data.processor.payment;

import com.annimon.stream.Optional;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.impl.CashierSelectedAmountDiscount;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;

public class DiscountCalculatorImpl implements DiscountCalculator {
    private final DiscountCache cache;
    private final String divisionId;
    private final Set<String> regionIds;

    public DiscountCalculatorImpl(DiscountCache cache, String divisionId, Set<String> regionIds) {
        this.cache = cache;
        this.divisionId = divisionId;
        this.regionIds = regionIds;
    }

    @Override
    public Check calculateDiscount(Check check) {
        CheckDC checkDC = CheckDC.fromCheck(check);
        List<Discount> discounts = cache.getDiscounts();
        // Sorting the cache's own list also reorders it for later callers. The stable sort keeps
        // cache order within each kind, so non-regular discounts apply before regular ones.
        Collections.sort(discounts, (lhs, rhs) -> {
            if (lhs.isRegular() && rhs.isRegular() || !lhs.isRegular() && !rhs.isRegular()) {
                return 0;
            } else if (!lhs.isRegular() && rhs.isRegular()) {
                return -1;
            } else {
                return 1;
            }
        });
        for (Discount discount : discounts) {
            LocalDateTime now = new LocalDateTime();
            // The time is taken anew for each discount. A discount failing any of the three checks
            // is skipped and does not touch the check.
            if (discount.isActive(now) && discount.isValidForDivision(divisionId) && discount.isValidForRegion(regionIds)) {
                discount.apply(checkDC);
            }
        }

        return checkDC.toCheck();
    }
    
    @Override
    public Optional<Discount> findDiscount(String discountId) {
        List<Discount> discounts = cache.getDiscounts();
        for (Discount discount : discounts) {
            // Returns the first discount with a matching id; unlike the apply paths, it does not
            // check activity, division or region.
            if (discount.getId().equals(discountId)) {
                return Optional.of(discount);
            }
        }
        return Optional.empty();
    }
    
    @Override
    public Set<LogicalPositionKey> getEligibleLogicalPositions(Check check, String discountId) {
        CheckDC checkDC = CheckDC.fromCheck(check);
        List<Discount> discounts = cache.getDiscounts();
        
        // Sort discounts: non-regular first, then regular
        Collections.sort(discounts, (lhs, rhs) -> {
            if (lhs.isRegular() && rhs.isRegular() || !lhs.isRegular() && !rhs.isRegular()) {
                return 0;
            } else if (!lhs.isRegular() && rhs.isRegular()) {
                return -1;
            } else {
                return 1;
            }
        });
        
        // Apply all discounts BEFORE the target discount
        for (Discount discount : discounts) {
            LocalDateTime now = new LocalDateTime();
            if (discount.isActive(now) && discount.isValidForDivision(divisionId) && discount.isValidForRegion(regionIds)) {
                // If we found the target discount, get its eligible positions
                if (discount.getId().equals(discountId)) {
                    // The target is matched before it would be applied, so it never changes the
                    // CheckDC itself. A matching target of any other discount type yields an empty
                    // set.
                    if (discount instanceof CashierSelectedAmountDiscount) {
                        return ((CashierSelectedAmountDiscount) discount).getEligibleLogicalPositions(checkDC);
                    }
                    return Collections.emptySet();
                }
                // Apply discounts before the target
                discount.apply(checkDC);
            }
        }
        
        // Target discount not found or not active
        return Collections.emptySet();
    }

    /**
     * No state is built up between calls here, so reset has nothing to clear.
     */
    @Override
    public void reset() {

    }
}
