/*
 * A Gson-mapped cart line for a refund, keyed by productId and carrying total and itemPrice where
 * the creation cart has cost and unitPrice. Fields are filled through setters. total alone also
 * has a getter, so other code can read a line's sum back after filling it.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * One line of the cart that stays paid after a refund; amounts are in rubles.
 */
public class YandexPayRefundCartItem {
    @SerializedName("productId")
    private String productId;

    /**
     * A nested quantity object, written as a JSON object under quantity rather than a number.
     */
    @SerializedName("quantity")
    private YandexPayRefundQuantity quantity;

    // Сумма позиции
    @SerializedName("total")
    private BigDecimal total;

    // Цена за единицу
    @SerializedName("itemPrice")
    private BigDecimal itemPrice;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuantity(YandexPayRefundQuantity quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setItemPrice(BigDecimal itemPrice) {
        this.itemPrice = itemPrice;
    }

    @Override
    public String toString() {
        return "YandexPayRefundCartItem{" +
                "productId='" + productId + '\'' +
                ", quantity=" + quantity +
                ", total=" + total +
                ", itemPrice=" + itemPrice +
                '}';
    }
}
