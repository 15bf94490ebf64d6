/*
 * Immutable pairing of a discount amount with the Discount it came from. isRegular delegates to
 * that Discount, so it needs a non-null one. Equality and hashing use both fields, so two entries
 * with the same amount and the same Discount are equal.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import java.io.Serializable;
import java.util.Objects;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;

public final class CheckItemDiscount implements Serializable {
    private final long discountSum;
    private final Discount discount;

    public CheckItemDiscount(long discountSum, Discount discount) {
        this.discountSum = discountSum;
        this.discount = discount;
    }

    public boolean isRegular() {
        return discount.isRegular();
    }

    public long getDiscountSum() {
        return discountSum;
    }

    public Discount getDiscount() {
        return discount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CheckItemDiscount that = (CheckItemDiscount) o;
        return discountSum == that.discountSum && Objects.equals(discount, that.discount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(discountSum, discount);
    }
}
