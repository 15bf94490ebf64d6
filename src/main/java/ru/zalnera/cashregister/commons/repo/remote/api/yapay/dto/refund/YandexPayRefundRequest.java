/*
 * Refund request body: sale token, refund cost and an optional cart, each mapped to its JSON key.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public class YandexPayRefundRequest {

    @SerializedName("sale_token")
    private String saleToken;

    @SerializedName("cost")
    private BigDecimal cost;

    /**
     * Left null for a full refund; the refund repository fills it only when the sum differs from
     * the payment total.
     */
    @SerializedName("cart")
    @Nullable
    private YandexPayRefundCart cart;

    public YandexPayRefundRequest(String saleToken, BigDecimal cost, @Nullable YandexPayRefundCart cart) {
        this.saleToken = saleToken;
        this.cost = cost;
        this.cart = cart;
    }
}
