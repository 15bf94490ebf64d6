/*
 * Wraps one BigDecimal count, serialized under the JSON key "count", and prints it through
 * toString.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class YandexPayRefundQuantity {

    /**
     * BigDecimal keeps fractional counts exact.
     */
    @SerializedName("count")
    private BigDecimal count;

    public YandexPayRefundQuantity(BigDecimal count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "YandexPayRefundQuantity{" +
                "count=" + count +
                '}';
    }
}
