/*
 * Groups check items by LogicalPositionKey, keeping only keys in the given set, and totals the
 * quantity and base price times quantity for each key. Items are walked from last to first. As a
 * result, the result list follows the order in which keys are first met in that reverse walk, and
 * each position takes the name of the last matching item in the check.
 */
package ru.zalnera.cashregister.ui.controller.discounts;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;

public final class LogicalDiscountPositionFactory {

  private LogicalDiscountPositionFactory() {
  }

  public static List<LogicalDiscountPosition> create(Check check, Set<LogicalPositionKey> eligibleKeys) {
    Map<LogicalPositionKey, Accumulator> positions = new LinkedHashMap<>();
    List<CheckItem> checkItems = check.getCheckItems();
    for (ListIterator<CheckItem> iterator = checkItems.listIterator(checkItems.size()); iterator.hasPrevious();) {
      CheckItem item = iterator.previous();
      LogicalPositionKey key = LogicalPositionKey.from(item);
      // Items whose key is not in eligibleKeys are skipped, so an empty set gives an empty list.
      if (!eligibleKeys.contains(key)) continue;
      // The name is taken only from the first item met for each key; later items with the same key
      // just add to the totals.
      Accumulator accumulator = positions.computeIfAbsent(key, ignored -> new Accumulator(key, item.getName()));
      accumulator.quantity = accumulator.quantity.add(item.getQuantity());
      // Each row is rounded half up to a whole unit before it is summed. For example, a base price
      // of 199 and a quantity of 0.5 give 99.5, which rounds to 100. longValueExact and addExact
      // throw ArithmeticException instead of overflowing.
      long rowBaseSum = BigDecimal.valueOf(item.getBasePrice())
        .multiply(item.getQuantity())
        .setScale(0, RoundingMode.HALF_UP)
        .longValueExact();
      accumulator.baseSum = Math.addExact(accumulator.baseSum, rowBaseSum);
    }

    List<LogicalDiscountPosition> result = new ArrayList<>(positions.size());
    for (Accumulator value : positions.values()) {
      result.add(new LogicalDiscountPosition(value.key, value.name, value.quantity, value.baseSum));
    }
    return result;
  }

  /**
   * Mutable running totals for one key, used only while create builds its map.
   */
  private static final class Accumulator {

    private final LogicalPositionKey key;
    private final String name;
    private BigDecimal quantity = BigDecimal.ZERO;
    private long baseSum;

    private Accumulator(LogicalPositionKey key, String name) {
      this.key = key;
      this.name = name;
    }
  }
}
