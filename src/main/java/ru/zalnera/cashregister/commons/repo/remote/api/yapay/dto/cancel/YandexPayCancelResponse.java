/*
 * Reads the server's answer to a cancel request: a status code, an error code, a data type and
 * error text, which Gson fills by reflection and callers read through the getters.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel;

import com.google.gson.annotations.SerializedName;

public class YandexPayCancelResponse {
    /**
     * Like codeError this is a primitive int, so a key absent from the JSON reads as 0, the same
     * as an explicit 0.
     */
    @SerializedName("code")
    private int code;

    // Код ошибки
    @SerializedName("codeError")
    private int codeError;

    // Тип данных
    @SerializedName("data_type")
    private String dataType;

    // Текстовое описание ошибки
    @SerializedName("error")
    private String error;

    public int getCode() {
        return code;
    }

    public int getCodeError() {
        return codeError;
    }

    public String getDataType() {
        return dataType;
    }

    public String getError() {
        return error;
    }
}
