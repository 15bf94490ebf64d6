package ru.zalnera.cashregister.commons.repo.local.model.check;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;

/**
 * A cashier discount chosen on the check: a percent (for CASHIER_DECIDES_ON_PROC), or an amount in
 * minor units over all positions or over the selected ones (for
 * CASHIER_DECIDES_AMOUNT_FOR_SEL_ITEMS). Entries are told apart by discountId only.
 */
public class CashierDiscount {
    /**
     * Must not be null, because equals and hashCode call methods on it.
     */
    public final String discountId;
    public final double discountPercent;
    public final long discountAmount;
    public final boolean applyToAll;
    private final Set<LogicalPositionKey> selectedLogicalPositions;

    public CashierDiscount(double discountPercent, String discountId) {
        // A percent discount always covers all positions and has no amount.
        this(discountId, discountPercent, 0L, true, Collections.emptySet());
    }

    private CashierDiscount(String discountId, double discountPercent, long discountAmount,
                            boolean applyToAll, Set<LogicalPositionKey> selectedLogicalPositions) {
        this.discountId = discountId;
        this.discountPercent = discountPercent;
        this.discountAmount = discountAmount;
        this.applyToAll = applyToAll;
        this.selectedLogicalPositions = selectedLogicalPositions;
    }

    /**
     * The discount as configured, with no percent or amount of the cashier's own.
     */
    public static CashierDiscount acceptConfigured(String discountId) {
        // Percent and amount are both 0 and applyToAll is true.
        return new CashierDiscount(0, discountId);
    }

    public static CashierDiscount forAllAmount(String discountId, long discountAmount) {
        return new CashierDiscount(discountId, 0, discountAmount, true, Collections.emptySet());
    }

    /**
     * The selection is copied, so later changes to the caller's set do not reach the check.
     */
    public static CashierDiscount forSelectedAmount(String discountId, long discountAmount,
                                                    Set<LogicalPositionKey> selectedPositions) {
        return new CashierDiscount(discountId, 0, discountAmount, false,
                Collections.unmodifiableSet(new LinkedHashSet<>(selectedPositions)));
    }

    /**
     * Empty unless built by forSelectedAmount. The set cannot be modified either way, and it keeps
     * the caller's iteration order.
     */
    public Set<LogicalPositionKey> getSelectedLogicalPositions() {
        return selectedLogicalPositions;
    }

    /**
     * Equal to another cashier discount, or to a {@link Discount}, with the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the id counts. Two entries with the same id but different amounts are equal, so a
        // set keeps just one of them.
        if (o instanceof CashierDiscount) return discountId.equals(((CashierDiscount) o).discountId);
        if (o instanceof Discount) return discountId.equals(((Discount) o).getId());
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the id only, to match equals.
        return discountId.hashCode();
    }
}
