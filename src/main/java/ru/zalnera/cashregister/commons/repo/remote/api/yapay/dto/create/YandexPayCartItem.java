/*
 * A Gson-mapped line of a payment-creation cart: each field goes out under the JSON key given in
 * its @SerializedName. Values can only be set through setters, as there are no getters. So an
 * instance is filled by the caller and exists only to be serialized or logged.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * One line of the payment cart; amounts are in rubles.
 */
public class YandexPayCartItem {
    @SerializedName("productId")
    private String productId;

    /**
     * Quantity is its own nested object, so it is written as a JSON object under quantity rather
     * than as a plain number.
     */
    @SerializedName("quantity")
    private YandexPayQuantity quantity;

    @SerializedName("title")
    private String title;

    // Сумма позиции
    @SerializedName("cost")
    private BigDecimal cost;

    // Цена за единицу
    @SerializedName("unitPrice")
    private BigDecimal unitPrice;

    @SerializedName("description")
    private String description;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuantity(YandexPayQuantity quantity) {
        this.quantity = quantity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // description is left out of this text, so two items that differ only in description log
        // the same.
        return "YandexPayCartItem{" +
                "productId='" + productId + '\'' +
                ", quantity=" + quantity +
                ", title='" + title + '\'' +
                ", cost=" + cost +
                ", unitPrice=" + unitPrice +
                '}';
    }
}
