/*
 * Source of the current discounts list used by the discount calculator.
 */
package ru.zalnera.cashregister.commons.data.processor.payment;

import java.util.List;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;

public interface DiscountCache {
    List<Discount> getDiscounts();
}
