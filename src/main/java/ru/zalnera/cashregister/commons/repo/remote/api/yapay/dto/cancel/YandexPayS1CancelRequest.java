/*
 * Cancel request body with a single "key" field; with Gson's default settings a null key is left
 * out of the JSON.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel;

import com.google.gson.annotations.SerializedName;

public class YandexPayS1CancelRequest {
    @SerializedName("key")
    private String key;

    public YandexPayS1CancelRequest(String key) {
        this.key = key;
    }
}
