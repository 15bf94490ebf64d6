/*
 * Fills the discounts VBox through ItemsManagerBase with one StackPane row per discount. The row's
 * layout is picked by DiscountLayoutResolver, and the entity is passed in the bundle under
 * "EXTRA_DISCOUNT_CHECK".
 */
package ru.zalnera.cashregister.ui.controller.discounts;

import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.FragmentManager;
import ru.zalnera.cashregister.ui.controller.check.ItemsManagerBase;

public class DiscountsItemManagerBase extends ItemsManagerBase<DiscountEntity> {

  public DiscountsItemManagerBase(FragmentManager fragmentManager, @NotNull VBox discountsListView) {
    super(fragmentManager, discountsListView);
  }

  @Override
  public void add(DiscountEntity discountEntity) {
    super.add(discountEntity, new StackPane(), DiscountLayoutResolver.resolve(discountEntity.getType()),
              new Bundle().putSerializable("EXTRA_DISCOUNT_CHECK", discountEntity));
  }

  @Override
  public void replace(int i, DiscountEntity item) {
    add(item);
    remove(i + 1);
  }
}
