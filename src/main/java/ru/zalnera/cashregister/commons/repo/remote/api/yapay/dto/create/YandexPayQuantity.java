/*
 * Wraps a BigDecimal under the JSON key "count". Gson writes the value's own text as the number,
 * so a count such as 1.500 goes out with its scale intact.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class YandexPayQuantity {
    @SerializedName("count")
    private BigDecimal count;

    public YandexPayQuantity(BigDecimal count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "YandexPayQuantity{" +
                "count=" + count +
                '}';
    }
}
