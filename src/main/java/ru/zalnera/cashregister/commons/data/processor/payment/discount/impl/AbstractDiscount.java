/*
 * Holds one discount's id, date window, regular flag, item and category scope, time slots,
 * divisions, regions and calculation details, and answers the eligibility questions that callers
 * and subclasses ask before applying it. Subclasses decide in apply which check items get how much
 * and test each item with isApplicable. They then record the result through doApplyDiscount for a
 * percent or doApplyDiscountAmount for an absolute amount. Both write a per-item CheckItemDiscount
 * and keep one aggregate CheckDiscount per discount id in the check's list, so repeated calls for
 * the same discount add to one entry.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountCalculationDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountDivision;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountSetItemDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountTimeDetail;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDiscount;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItemDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItemDiscount;

public abstract class AbstractDiscount implements Discount {
    public static final String PRODUCT_GROUP_TOBACCO = "0005";
    private final String id;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final boolean isRegular;

    /**
     * Item and category scope; when both are null or empty, every non-null item is in scope.
     */
    private final Set<String> itemIds;
    private final Set<String> categoryIds;

    private final List<DiscountTimeDetail> timeDetails;
    private final List<DiscountDivision> divisions;
    private final Set<String> regionIds;
    protected final List<DiscountCalculationDetail> calcDetails;
    protected final List<DiscountSetItemDetail> setItemDetails;

    public AbstractDiscount(
            String id,
            LocalDate startDate,
            LocalDate endDate,
            boolean isRegular,
            Set<String> itemIds,
            Set<String> categoryIds,
            List<DiscountTimeDetail> timeDetails,
            List<DiscountDivision> divisions,
            Set<String> regionIds,
            List<DiscountCalculationDetail> calcDetails,
            List<DiscountSetItemDetail> setItemDetails
    ) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isRegular = isRegular;
        this.itemIds = itemIds;
        this.categoryIds = categoryIds;
        this.timeDetails = timeDetails;
        this.divisions = divisions;
        this.regionIds = regionIds;
        this.calcDetails = calcDetails;
        this.setItemDetails = setItemDetails;
    }

    @Override
    public boolean isActive(LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        if (!isActiveDate(today))
            return false;

        // A null slot list means no time-of-day limit; an empty list gives the loop nothing to
        // match, so the discount is inactive.
        if (timeDetails == null)
            return true;

        for (DiscountTimeDetail time : timeDetails) {
            if (time.isActive(now))
                return true;
        }

        return false;
    }

    /**
     * Both bounds are inclusive and a null end date leaves the window open: with start S and end
     * E, S and E themselves pass and the day after E fails.
     */
    private boolean isActiveDate(LocalDate today) {
        return (today.equals(startDate) || today.isAfter(startDate))
                && (endDate == null || today.isBefore(endDate) || today.equals(endDate));
    }

    @Override
    public boolean isRegular() {
        return isRegular;
    }

    @Override
    public boolean isValidForDivision(String divisionId) {
        // No division list, or an empty one, means the discount is valid in every division;
        // otherwise one matching division is enough.
        if (divisions == null || divisions.isEmpty())
            return true;

        for (DiscountDivision division : divisions) {
            if (division.isApplicableFor(divisionId))
                return true;
        }

        return false;
    }

    @Override
    public boolean isValidForRegion(Set<String> regionIds) {
        if (this.regionIds == null || this.regionIds.isEmpty())
            return true;

        // there is a regionId in the discount
        Set<String> intersection = new HashSet<>(this.regionIds);
        // A null argument skips retainAll, so the copy keeps all discount regions and the result
        // is true; otherwise at least one shared region is needed, e.g. discount {A, B} and caller
        // {B, C} leave {B}.
        if (regionIds != null)
            intersection.retainAll(regionIds);
        return !intersection.isEmpty();
    }

    /**
     * Passes when the item's id is listed or its category or any ancestor category is listed;
     * without any item or category restriction every non-null item passes.
     */
    protected boolean isApplicableForItem(Item item) {
        if (item == null)
            return false;

        boolean isApplicable = true;

        if ((itemIds != null && !itemIds.isEmpty()) ||
                (categoryIds != null && !categoryIds.isEmpty())) {
            String itemId = item.getId();
            boolean isApplicableForItem = itemIds != null && itemIds.contains(itemId);

            Category category = item.getCategory();
            boolean isApplicableForCategory = isApplicableForCategory(category);

            isApplicable = isApplicableForItem || isApplicableForCategory;
        }

        return isApplicable;
    }

    /**
     * Walks up the parent chain recursively until a listed category is found or the chain ends in
     * null.
     */
    protected boolean isApplicableForCategory(Category category) {
        if (category == null || categoryIds == null) {
            return false;
        }

        if (categoryIds.contains(category.getId())) {
            return true;
        }

        Category parentCategory = category.getParentCategory();
        return isApplicableForCategory(parentCategory);
    }
    /**
     * The base apply leaves the check unchanged; each subclass overrides it with its own rule.
     */
    @Override
    public void apply(CheckDC check) {

    }

    @Override
    public String getId() {
        return id;
    }


    protected void doApplyDiscount(CheckDC check, CheckItemDC checkItem, double discountPercent) {
        BigDecimal itemQuantity = checkItem.getItemQuantity() != null ? checkItem.getItemQuantity() : BigDecimal.ONE;
        // The percent is first turned into a two-decimal rate by HALF_UP, then the product is
        // rounded to two decimals and longValue drops the fraction. Example: price 1999, quantity
        // 3, item quantity 1 and 10% give rate 0.10 and 599.70, stored as 599; 12.5% becomes rate
        // 0.13.
        long itemDiscountSum = new BigDecimal(checkItem.getPrice())
                .multiply(checkItem.getQuantity()).multiply(itemQuantity)
                .multiply(new BigDecimal(discountPercent).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP))
                .setScale(2, RoundingMode.HALF_UP).longValue();
        checkItem.addDiscount(new CheckItemDiscount(itemDiscountSum, this));
        CheckDiscount checkDiscount = null;
        // Aggregates are matched by discount id, so one CheckDiscount collects the sums of all
        // items for this discount; the first call creates it with the percent.
        for (CheckDiscount cd : check.checkDiscounts) {
            if (cd.discount.getId().equals(getId())) {
                checkDiscount = cd;
                break;
            }
        }
        if (checkDiscount == null) {
            checkDiscount = new CheckDiscount(discountPercent, this, itemDiscountSum);
            check.checkDiscounts.add(checkDiscount);
        } else {
            checkDiscount.discountSum += itemDiscountSum;
        }
    }

    /**
     * Adds a technical check-item level event for an absolute discount amount.
     *
     * <p>This is the amount-based counterpart of {@link #doApplyDiscount}. Callers are responsible
     * for deciding which logical position receives this amount and must never call this method with
     * an amount that exceeds the check item's technical capacity.</p>
     *
     * @param check check being modified
     * @param checkItem technical position that should receive the discount amount
     * @param amount discount amount in the same minimal units as item sums
     */
    protected void doApplyDiscountAmount(CheckDC check, CheckItemDC checkItem, long amount) {
        if (check == null) {
            throw new NullPointerException("check");
        }
        if (checkItem == null) {
            throw new NullPointerException("checkItem");
        }
        if (amount < 0L) {
            throw new IllegalArgumentException("amount must be >= 0");
        }

        // Capacity is what is still undiscounted on the item. This test runs before the zero
        // shortcut, so even a zero amount throws when earlier discounts already exceed the base
        // sum.
        long capacity = checkItem.getBaseSum() - checkItem.getDiscountSum();
        if (amount > capacity) {
            throw new IllegalArgumentException("Discount amount exceeds current item capacity");
        }
        // A zero share adds no event and leaves the aggregate alone, so callers can pass every
        // allocation, zeros included, without creating empty entries.
        if (amount == 0L) {
            return;
        }

        checkItem.addDiscount(new CheckItemDiscount(amount, this));

        CheckDiscount checkDiscount = null;
        for (CheckDiscount cd : check.checkDiscounts) {
            if (cd.discount.getId().equals(getId())) {
                checkDiscount = cd;
                break;
            }
        }
        if (checkDiscount == null) {
            // Amount-based aggregates carry a percent of 0.0 because no rate exists.
            check.checkDiscounts.add(new CheckDiscount(0.0D, this, amount));
        } else {
            checkDiscount.discountSum = addExact(checkDiscount.discountSum, amount);
        }
    }

    /**
     * Overflow happens only when both operands share a sign and the result's sign differs; then
     * both XORs are negative and so is their AND. E.g. Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE
     * and throws.
     */
    private static long addExact(long left, long right) {
        long result = left + right;
        if (((left ^ result) & (right ^ result)) < 0L) {
            throw new ArithmeticException("long overflow");
        }
        return result;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractDiscount that = (AbstractDiscount) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * An item qualifies when this discount is not yet on it, its catalog item is in scope, and it
     * is not held by the other group: a regular discount skips items with a promotion, and a
     * non-regular one skips items with a regular discount.
     */
    protected boolean isApplicable(CheckItemDC checkItem) {
        return !checkItem.isApplied(this) && isApplicableForItem(checkItem.getItem()) &&
                !isDifferentDiscountGroup(checkItem);
    }

    private boolean isDifferentDiscountGroup(CheckItemDC checkItem) {
        if (isRegular())
            return checkItem.hasDiscountPromotion();
        else
            return checkItem.hasRegularDiscount();
    }
}
