/*
 * Maps a discount type to the layout name used for its list row.
 * CASHIER_DECIDES_AMOUNT_FOR_SEL_ITEMS and CASHIER_DECIDES_ON_PROC each get their own layout, and
 * any other type, including null, gets the default one.
 */
package ru.zalnera.cashregister.ui.controller.discounts;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;

public final class DiscountLayoutResolver {

  private DiscountLayoutResolver() {
  }

  public static String resolve(DiscountEntity.DiscountType type) {
    if (type == DiscountEntity.DiscountType.CASHIER_DECIDES_AMOUNT_FOR_SEL_ITEMS) {
      return "list_amount_discount_item";
    }
    if (type == DiscountEntity.DiscountType.CASHIER_DECIDES_ON_PROC) {
      return "list_proc_discount_item";
    }
    return "list_discount_item";
  }
}
