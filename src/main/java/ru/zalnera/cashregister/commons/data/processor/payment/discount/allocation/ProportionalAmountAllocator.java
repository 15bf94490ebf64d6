/*
 * Splits a non-negative amount among targets in proportion to their weights, without letting any
 * target exceed its capacity. Each round takes the targets that have positive weight and room
 * left, and gives each the floor of its share of what remains. Leftover units are then handed out
 * one at a time, largest remainder first. Rounds repeat until the amount is placed or no target
 * can take more, and the result reports whatever stays unplaced. Products use BigInteger and sums
 * use checked addition, so overflow throws rather than wraps.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ProportionalAmountAllocator {

  private static final java.math.BigInteger LONG_MIN_VALUE = java.math.BigInteger.valueOf(Long.MIN_VALUE);
  private static final java.math.BigInteger LONG_MAX_VALUE = java.math.BigInteger.valueOf(Long.MAX_VALUE);

  public AllocationResult allocate(long requestedAmount, List<AllocationTarget> targets) {
    if (requestedAmount < 0) {
      throw new IllegalArgumentException("requestedAmount must be >= 0");
    }
    if (targets == null) {
      throw new NullPointerException("targets");
    }

    // Allocations run parallel to the targets list by index, and a null target is rejected before
    // any work starts.
    long[] allocations = new long[targets.size()];
    for (AllocationTarget target : targets) {
      if (target == null) {
        throw new NullPointerException("target");
      }
    }

    long remaining = requestedAmount;

    while (remaining > 0) {
      List<Integer> activeIndexes = getActiveIndexes(targets, allocations);
      if (activeIndexes.isEmpty()) {
        break;
      }

      java.math.BigInteger totalWeight = java.math.BigInteger.ZERO;
      for (int index : activeIndexes) {
        totalWeight = totalWeight.add(java.math.BigInteger.valueOf(targets.get(index).getWeight()));
      }

      if (totalWeight.signum() == 0) {
        break;
      }

      List<Remainder> remainders = new ArrayList<>(activeIndexes.size());
      long allocatedInRound = 0;

      for (int index : activeIndexes) {
        AllocationTarget target = targets.get(index);
        // Example: 10 over weights 1 and 1 with capacities 2 and 100 gives quotas of 5 and 5. The
        // first target is capped at 2, and the second gets 5 plus one leftover unit. The next
        // round gives the remaining 2 to the second target, ending at [2, 8].
        java.math.BigInteger numerator = java.math.BigInteger.valueOf(remaining)
                .multiply(java.math.BigInteger.valueOf(target.getWeight()));
        java.math.BigInteger[] quotientAndRemainder = numerator.divideAndRemainder(totalWeight);
        long quotaFloor = toLongExact(quotientAndRemainder[0]);
        long availableCapacity = target.getCapacity() - allocations[index];
        long allocation = Math.min(quotaFloor, availableCapacity);

        allocations[index] = addExact(allocations[index], allocation);
        allocatedInRound = addExact(allocatedInRound, allocation);

        // Only targets with room left compete for leftover units, so a capped target's remainder
        // is dropped.
        if (allocations[index] < target.getCapacity()) {
          remainders.add(new Remainder(index, quotientAndRemainder[1]));
        }
      }

      remaining -= allocatedInRound;

      // Leftover units go one by one to the largest remainders, ties by index
      remainders.sort(
              java.util.Comparator
                      .comparing(Remainder::getValue).reversed()
                      .thenComparingInt(Remainder::getIndex));

      for (Remainder remainder : remainders) {
        if (remaining == 0) {
          break;
        }
        int index = remainder.getIndex();
        if (allocations[index] < targets.get(index).getCapacity()) {
          allocations[index] = addExact(allocations[index], 1);
          remaining -= 1;
        }
      }

      // The loop stops when a round places nothing and has no target to hand leftovers to, so it
      // cannot spin without progress.
      if (allocatedInRound == 0 && remainders.isEmpty()) {
        break;
      }
    }

    List<Long> result = new ArrayList<>(allocations.length);
    long allocatedAmount = 0;
    for (long allocation : allocations) {
      result.add(allocation);
      allocatedAmount = addExact(allocatedAmount, allocation);
    }

    // The unallocated part is non-zero when capacity runs out, when all weights are zero, or when
    // the list is empty.
    return new AllocationResult(result, allocatedAmount, requestedAmount - allocatedAmount);
  }

  static long toLongExact(java.math.BigInteger value) {
    if (value.compareTo(LONG_MIN_VALUE) < 0 || value.compareTo(LONG_MAX_VALUE) > 0) {
      throw new ArithmeticException("BigInteger out of long range");
    }
    return value.longValue();
  }

  private static long addExact(long left, long right) {
    long result = left + right;
    // An overflow has happened exactly when the sign of each operand differs from the sign of the
    // result.
    if (((left ^ result) & (right ^ result)) < 0) {
      throw new ArithmeticException("long overflow");
    }
    return result;
  }

  private List<Integer> getActiveIndexes(List<AllocationTarget> targets, long[] allocations) {
    List<Integer> indexes = new ArrayList<>();
    for (int i = 0; i < targets.size(); i++) {
      AllocationTarget target = targets.get(i);
      if (target.getWeight() > 0 && allocations[i] < target.getCapacity()) {
        indexes.add(i);
      }
    }
    return indexes;
  }

  private static final class Remainder {

    private final int index;
    private final java.math.BigInteger value;

    private Remainder(int index, java.math.BigInteger value) {
      this.index = index;
      this.value = value;
    }

    private int getIndex() {
      return index;
    }

    private java.math.BigInteger getValue() {
      return value;
    }
  }
}
