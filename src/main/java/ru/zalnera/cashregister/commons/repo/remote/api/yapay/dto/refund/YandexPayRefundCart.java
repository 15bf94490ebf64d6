/*
 * Refund cart DTO: an "items" list plus a sum of the item totals.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class YandexPayRefundCart {
    @SerializedName("items")
    private final List<YandexPayRefundCartItem> items;

    public YandexPayRefundCart(List<YandexPayRefundCartItem> items) {
        this.items = items;
    }

    /**
     * Adds every non-null item total starting from BigDecimal.ZERO, so 10.00, null and 5.50 give
     * 15.50, and an empty list gives zero; a null list fails.
     */
    public BigDecimal getRemainingCartAmount() {
        return items.stream()
                .map(YandexPayRefundCartItem::getTotal)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public String toString() {
        return "YandexPayRefundCart{" +
                "items=" + items +
                '}';
    }
}
