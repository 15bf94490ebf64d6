/*
 * Spreads an absolute amount entered by the cashier over the check in two stages. Check items are
 * grouped by logical position key, and groups the cashier did not select are dropped unless the
 * entry applies to all. Each remaining group gets a weight, the sum of its applicable base sums,
 * and a cap, the sum of their capacities. The amount, first limited so the check keeps
 * MINIMUM_CHECK_TOTAL, is allocated across groups. Each group's share is then allocated again
 * across its technical items and recorded with doApplyDiscountAmount.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation.AllocationResult;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation.AllocationTarget;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation.ProportionalAmountAllocator;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountCalculationDetail;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountDivision;
import ru.zalnera.cashregister.commons.data.processor.payment.discount.model.DiscountTimeDetail;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashierDiscount;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItemDC;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;

/**
 * Cashier-entered receipt discount limited to selected logical items and remaining item capacity.
 */
public class CashierSelectedAmountDiscount extends AbstractDiscount {
    /**
     * Multiplied by each item's quantity to give the amount that item must keep after the
     * discount.
     */
    private static final long MINIMUM_UNIT_PRICE = 100L;
    /**
     * The check sum may not be discounted below this value.
     */
    private static final long MINIMUM_CHECK_TOTAL = 100L;

    private final ProportionalAmountAllocator allocator = new ProportionalAmountAllocator();

    public CashierSelectedAmountDiscount(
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
        check.getCashierDiscount(getId()).ifPresent(cd -> apply(check, cd));
    }

    private void apply(CheckDC check, CashierDiscount cashierDiscount) {
        if (cashierDiscount.discountAmount == 0L)
            return;

        List<LogicalGroup> groups = resolveEffectiveGroups(check, cashierDiscount);
        if (groups.isEmpty())
            return;

        // Example: a check sum of 1500 gives a check capacity of 1400, so a cashier amount of 2000
        // is cut to 1400; a sum of 80 gives 0 and nothing is applied.
        long checkCapacity = Math.max(0, check.getSum() - MINIMUM_CHECK_TOTAL);
        long amountWithinCheckCapacity = Math.min(cashierDiscount.discountAmount, checkCapacity);
        if (amountWithinCheckCapacity == 0L)
            return;

        List<AllocationTarget> logicalTargets = new ArrayList<>(groups.size());
        for (LogicalGroup group : groups)
            logicalTargets.add(new AllocationTarget(group.weight, group.capacity));

        // Allocations are read back by the same index as the targets, which follows group order.
        AllocationResult logicalResult = allocator.allocate(amountWithinCheckCapacity, logicalTargets);
        // Each logical allocation is split across its technical items; this does not change the selected scope.
        for (int ig = 0; ig < groups.size(); ig++) {
            long logicalAllocation = logicalResult.getAllocations().get(ig);
            if (logicalAllocation == 0L)
                continue;

            LogicalGroup group = groups.get(ig);
            List<AllocationTarget> technicalTargets = new ArrayList<>(group.items.size());
            for (CheckItemDC item : group.items) {
                technicalTargets.add(new AllocationTarget(item.getBaseSum(), capacity(item)));
            }

            AllocationResult technicalResult = allocator.allocate(logicalAllocation, technicalTargets);
            // Group capacity was built from these same item capacities and groups share no items,
            // so a remainder means the two stages disagree; the exception stops the loop while
            // groups handled earlier keep their amounts.
            if (technicalResult.getUnallocatedAmount() != 0L)
                throw new IllegalStateException("Logical allocation exceeds technical capacity");

            for (int it = 0; it < group.items.size(); it++) {
                doApplyDiscountAmount(check, group.items.get(it), technicalResult.getAllocations().get(it));
            }
        }
    }

    private List<LogicalGroup> resolveEffectiveGroups(CheckDC check, CashierDiscount cashierDiscount) {
        // LinkedHashMap keeps keys in first-seen check order, so groups, and with them the
        // allocation order, follow the check.
        Map<LogicalPositionKey, List<CheckItemDC>> currentGroups = new LinkedHashMap<>();
        for (CheckItemDC item : check.checkItemsDC) {
            LogicalPositionKey key = LogicalPositionKey.from(item.getCheckItem());
            currentGroups.computeIfAbsent(key, ignored -> new ArrayList<>()).add(item);
        }

        List<LogicalGroup> result = new ArrayList<>();
        for (Map.Entry<LogicalPositionKey, List<CheckItemDC>> entry : currentGroups.entrySet()) {
            if (!cashierDiscount.applyToAll
                    && !cashierDiscount.getSelectedLogicalPositions().contains(entry.getKey())) {
                continue;
            }

            // Only items passing isApplicable count toward weight and cap; groups left with no
            // items, zero weight or zero capacity are dropped so no target that cannot take
            // anything reaches the allocator.
            List<CheckItemDC> applicableItems = new ArrayList<>();
            long weight = 0L;
            long capacity = 0L;
            for (CheckItemDC item : entry.getValue()) {
                if (isApplicable(item)) {
                    applicableItems.add(item);
                    weight = addExact(weight, item.getBaseSum());
                    capacity = addExact(capacity, capacity(item));
                }
            }

            if (!applicableItems.isEmpty() && weight > 0L && capacity > 0L)
                result.add(new LogicalGroup(applicableItems, weight, capacity));
        }

        return result;
    }

    /**
     * Capacity is base sum minus discount so far minus ceil(100 × quantity × item quantity),
     * floored at 0. Example: quantity 1.5, no item quantity, base 900, no discount: keep 150,
     * capacity 750; quantity 0.333 keeps ceil(33.3) = 34.
     */
    private long capacity(CheckItemDC item) {
        BigDecimal multiplicity = item.getQuantity().multiply(
                item.getItemQuantity() != null ? item.getItemQuantity() : BigDecimal.ONE);
        long minimumRemainingSum = BigDecimal.valueOf(MINIMUM_UNIT_PRICE)
                .multiply(multiplicity)
                .setScale(0, RoundingMode.CEILING)
                .longValueExact();
        return Math.max(0, item.getBaseSum() - item.getDiscountSum() - minimumRemainingSum);
    }

    private static long addExact(long a, long b) {
        long result = a + b;
        if (((a ^ result) & (b ^ result)) < 0L)
            throw new ArithmeticException("long overflow");
        return result;
    }

    @Override
    public Type getType() {
        return Type.CASHIER_DECIDES_AMOUNT_FOR_SEL_ITEMS;
    }

    /**
     * Largest maximum amount over the calculation details, or 0 when there are none.
     */
    public long getConfiguredMaxDiscountAmount() {
        long maximum = 0L;
        for (DiscountCalculationDetail detail : calcDetails)
            maximum = Math.max(maximum, detail.getMaxDiscountAmount());
        return maximum;
    }

    /**
     * Keys of all applicable items in check order without duplicates, whatever the cashier
     * selected; the returned set is read-only.
     */
    public Set<LogicalPositionKey> getEligibleLogicalPositions(CheckDC check) {
        Set<LogicalPositionKey> result = new LinkedHashSet<>();
        for (CheckItemDC item : check.checkItemsDC) {
            if (isApplicable(item))
                result.add(LogicalPositionKey.from(item.getCheckItem()));
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * One selected logical position: its applicable technical items, their combined base sum as
     * weight and their combined capacity as cap.
     */
    private static final class LogicalGroup {
        private final List<CheckItemDC> items;
        private final long weight;
        private final long capacity;

        private LogicalGroup(List<CheckItemDC> items, long weight, long capacity) {
            this.items = items;
            this.weight = weight;
            this.capacity = capacity;
        }
    }
}
