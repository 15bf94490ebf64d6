/*
 * Nested object written under "additionalData" in one create request, holding a single "tid"
 * string. It has no toString, so that request's toString prints it in the default class-and-hash
 * form.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create;

import com.google.gson.annotations.SerializedName;

public class YandexPayAdditionalData {
    @SerializedName("tid")
    private String tid;

    public YandexPayAdditionalData(String tid) {
        this.tid = tid;
    }
}
