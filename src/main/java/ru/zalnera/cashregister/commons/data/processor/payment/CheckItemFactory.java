/*
 * Contract for building check items from a SKU, a price and a quantity, with or without alcohol
 * marking data and a maximum quantity.
 */
package ru.zalnera.cashregister.commons.data.processor.payment;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;

public interface CheckItemFactory {
    /**
     * The SKU may be null here; the price is a plain amount and the caller supplies the unit
     * symbol.
     */
    CheckItem getCheckItem(@Nullable Sku sku, long price, String uomSymbol, BigDecimal quantity);
    CheckItem getCheckItem(@NotNull Sku sku, @NotNull Price price, BigDecimal quantity,
                           String alcoBarcode, long alcoVolume);
    CheckItem getCheckItem(@Nullable Sku sku, long price, String uomSymbol, BigDecimal quantity,
                           BigDecimal maxQuantity, String alcoBarcode, long alcoVolume);
}
