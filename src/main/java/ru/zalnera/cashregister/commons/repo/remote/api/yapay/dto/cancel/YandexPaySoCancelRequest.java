/*
 * Cancel request body with a single "sale_token" field, the same JSON name that both create
 * responses carry; with Gson's default settings a null token is omitted.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel;

import com.google.gson.annotations.SerializedName;

public class YandexPaySoCancelRequest {
    @SerializedName("sale_token")
    private String saleToken;

    public YandexPaySoCancelRequest(String saleToken) {
        this.saleToken = saleToken;
    }
}
