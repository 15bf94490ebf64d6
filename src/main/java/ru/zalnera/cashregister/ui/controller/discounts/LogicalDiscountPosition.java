/*
 * Immutable value for one merged check position offered for a discount: its key, its display name,
 * its summed quantity and the sum of base price times quantity. The constructor is
 * package-private, and LogicalDiscountPositionFactory creates these.
 */
package ru.zalnera.cashregister.ui.controller.discounts;

import java.math.BigDecimal;

import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;

public final class LogicalDiscountPosition {

  private final LogicalPositionKey key;
  private final String name;
  private final BigDecimal quantity;
  private final long baseSum;

  LogicalDiscountPosition(
    LogicalPositionKey key,
    String name,
    BigDecimal quantity,
    long baseSum
  ) {
    this.key = key;
    this.name = name;
    this.quantity = quantity;
    this.baseSum = baseSum;
  }

  public LogicalPositionKey getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  public BigDecimal getQuantity() {
    return quantity;
  }

  public long getBaseSum() {
    return baseSum;
  }
}
