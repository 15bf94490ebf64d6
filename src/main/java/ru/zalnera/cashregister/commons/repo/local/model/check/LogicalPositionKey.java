/*
 * Builds a value key from a CheckItem's SKU id, base price, marking type and code, and alcohol
 * barcode and volume, leaving out quantity, price and discounts so that positions can be grouped
 * by content. from() and the constructor throw NullPointerException when the item, its SKU or the
 * SKU id is null. Unlike CheckItem.equals, it matches on the SKU id instead of the Sku object,
 * also compares markingType, and hashes every field it compares.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import java.util.Objects;

import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;

/**
 * Утилитарный класс, используемый для сравнения позиций чеков по "логической" эквивалентности.
 * Логическая эквивалентность означает, что важно само по себе логическое содержимое позиции
 * (в общем-то, помимо количества).
 */
public final class LogicalPositionKey {
    private final String skuId;
    private final long basePrice;
    private final String markingType;
    private final String markingCode;
    private final String alcoBarcode;
    private final long alcoVolume;

    private LogicalPositionKey(CheckItem checkItem) {
        // Each requireNonNull message names the missing path, such as checkItem.sku.id.
        Sku sku = Objects.requireNonNull(checkItem.getSku(), "checkItem.sku");

        this.skuId = Objects.requireNonNull(sku.getId(), "checkItem.sku.id");
        this.basePrice = checkItem.getBasePrice();
        this.markingType = checkItem.getMarkingType();
        this.markingCode = checkItem.getMarkingCode();
        this.alcoBarcode = checkItem.getAlcoBarcode();
        this.alcoVolume = checkItem.getAlcoVolume();
    }

    public static LogicalPositionKey from(CheckItem checkItem) {
        return new LogicalPositionKey(Objects.requireNonNull(checkItem, "checkItem"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LogicalPositionKey that = (LogicalPositionKey) o;
        return basePrice == that.basePrice
                && alcoVolume == that.alcoVolume
                && Objects.equals(skuId, that.skuId)
                && Objects.equals(markingType, that.markingType)
                && Objects.equals(markingCode, that.markingCode)
                && Objects.equals(alcoBarcode, that.alcoBarcode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(skuId, basePrice, markingType, markingCode, alcoBarcode, alcoVolume);
    }
}
