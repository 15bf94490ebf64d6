/*
 * Holds one check-level discount: the Discount it comes from, a percentage and an amount. Of
 * these, only the amount can change after construction.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;

public class CheckDiscount {
    public final double discountPercent;
    public final Discount discount;
    public long discountSum;
    public CheckDiscount(double discountPercent, Discount discount, long discountSum) {
        this.discountSum = discountSum;
        this.discountPercent = discountPercent;
        this.discount = discount;
    }
}
