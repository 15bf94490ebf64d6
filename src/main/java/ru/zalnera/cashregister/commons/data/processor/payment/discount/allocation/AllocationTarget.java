/*
 * One share-taker for the allocator: weight sets its proportion and capacity the most it may
 * receive. Both must be non-negative, and a zero weight means it receives nothing.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.allocation;

public final class AllocationTarget {

  private final long weight;
  private final long capacity;

  public AllocationTarget(long weight, long capacity) {
    if (weight < 0) {
      throw new IllegalArgumentException("weight must be >= 0");
    }
    if (capacity < 0) {
      throw new IllegalArgumentException("capacity must be >= 0");
    }
    this.weight = weight;
    this.capacity = capacity;
  }

  public long getWeight() {
    return weight;
  }

  public long getCapacity() {
    return capacity;
  }
}
