/*
 * Immutable outcome of one allocation: the per-target amounts in the same order as the targets,
 * their total, and the part of the request left unplaced.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AllocationResult {

  private final List<Long> allocations;
  private final long allocatedAmount;
  private final long unallocatedAmount;

  public AllocationResult(List<Long> allocations, long allocatedAmount, long unallocatedAmount) {
    // Copying the list first keeps later changes to the caller's list from showing through.
    this.allocations = Collections.unmodifiableList(new ArrayList<>(allocations));
    this.allocatedAmount = allocatedAmount;
    this.unallocatedAmount = unallocatedAmount;
  }

  public List<Long> getAllocations() {
    return allocations;
  }

  public long getAllocatedAmount() {
    return allocatedAmount;
  }

  public long getUnallocatedAmount() {
    return unallocatedAmount;
  }
}
