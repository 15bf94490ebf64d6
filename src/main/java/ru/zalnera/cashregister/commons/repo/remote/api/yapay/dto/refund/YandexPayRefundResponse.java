/*
 * Refund reply read from JSON: a numeric code, an optional error code, a data type and an error
 * text, exposed through getters only.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund;

import com.google.gson.annotations.SerializedName;

public class YandexPayRefundResponse {

    @SerializedName("code")
    private int code;

    /**
     * Boxed, so it stays null when the reply has no codeError.
     */
    @SerializedName("codeError")
    private Integer codeError;

    @SerializedName("data_type")
    private String dataType;

    @SerializedName("error")
    private String error;

    public int getCode() {
        return code;
    }

    public Integer getCodeError() {
        return codeError;
    }

    public String getDataType() {
        return dataType;
    }

    public String getError() {
        return error;
    }
}
