package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ответ на запрос проверки кодов Честного знака
 */
public class TsPiotCheckResponse {

    /**
     * Масссив, в котором каждый объект хранит результат проверки каждого кода
     */
    @SerializedName("codesResponse")
    public List<TsPiotCodeCheckResult> codesResponse;

    /**
     * Код ошибки
     */
    @SerializedName("code")
    public Integer errorCode;

    /**
     * Сообщение об ошибке
     */
    @SerializedName("message")
    public String errorMessage;

    /**
     * Массив, в котором содержится детальное сообщение об ошибке
     */
    @SerializedName("details")
    public List<Object> details;

}
