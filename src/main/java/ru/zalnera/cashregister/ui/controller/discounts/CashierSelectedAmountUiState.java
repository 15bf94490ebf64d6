/*
 * Holds the cashier's choice for one amount discount in whole rubles. restore seeds it from a
 * matching discount already on the check, updateRequestedRubles edits the amount within the ruble
 * cap, and getRequestedAmount converts it back to minor units. Both the cap and a restored amount
 * are cut down to whole rubles.
 */
package ru.zalnera.cashregister.ui.controller.discounts;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.zalnera.cashregister.commons.repo.local.model.check.CashierDiscount;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.LogicalPositionKey;

public final class CashierSelectedAmountUiState {

  public enum Mode {
    NONE,
    MANUAL,
    ALL
  }

  private static final long MINOR_UNITS_PER_RUBLE = 100L;

  private final long maximumRubles;
  private long requestedRubles;
  private Mode mode = Mode.NONE;
  private Set<LogicalPositionKey> selectedPositions = Collections.emptySet();

  /**
   * Integer division drops the kopecks from the cap, so a maximum of 12345 minor units gives a cap
   * of 123 rubles.
   */
  private CashierSelectedAmountUiState(long maximumMinor) {
    this.maximumRubles = maximumMinor / MINOR_UNITS_PER_RUBLE;
  }

  /**
   * The first cashier discount with an equal id wins. With no match the state stays NONE, with
   * zero rubles and no selected positions.
   */
  public static CashierSelectedAmountUiState restore(Check check, String discountId, long maximumMinor) {
    CashierSelectedAmountUiState state = new CashierSelectedAmountUiState(maximumMinor);
    for (CashierDiscount discount : check.getCashierDiscounts()) {
      if (discount.discountId.equals(discountId)) {
        state.requestedRubles = discount.discountAmount / MINOR_UNITS_PER_RUBLE;
        state.mode = discount.applyToAll ? Mode.ALL : Mode.MANUAL;
        state.selectedPositions = Collections.unmodifiableSet(new LinkedHashSet<>(discount.getSelectedLogicalPositions()));
        break;
      }
    }
    return state;
  }

  public boolean updateRequestedRubles(long requestedRubles) {
    // Out-of-range values are rejected and leave the state unchanged. Both 0 and the cap itself
    // are accepted.
    if (requestedRubles < 0 || requestedRubles > maximumRubles) return false;
    this.requestedRubles = requestedRubles;
    return true;
  }

  public long getMaximumRubles() {
    return maximumRubles;
  }

  public long getRequestedRubles() {
    return requestedRubles;
  }

  /**
   * multiplyExact throws ArithmeticException on overflow instead of wrapping round.
   */
  public long getRequestedAmount() {
    return Math.multiplyExact(requestedRubles, MINOR_UNITS_PER_RUBLE);
  }

  public Mode getMode() {
    return mode;
  }

  public Set<LogicalPositionKey> getSelectedPositions() {
    return selectedPositions;
  }
}
