package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Результат проверки кода Честного знака
 */
public class TsPiotCodeCheckResult {

    /**
     * Код
     */
    @SerializedName("code")
    public int code;

    /**
     * Описание кода
     */
    @SerializedName("description")
    public String description;

    /**
     * Массив объектов, в каждом хранится детальная информация о каждом коде
     */
    @SerializedName("codes")
    public List<TsPiotCodeItem> codes;

    /**
     * Уникальный идентификатор запроса
     */
    @SerializedName("reqId")
    public String reqId;

    /**
     * Время формирования запроса
     */
    @SerializedName("reqTimestamp")
    public long reqTimestamp;

    /**
     * Проверка кода выполнилась оффлайн
     */
    @SerializedName("isCheckedOffline")
    public boolean isCheckedOffline;

    /**
     * Идентификатор ТСП Честный знак
     */
    @SerializedName("inst")
    public String inst;

    /**
     * Версия ТСП Честный знак
     */
    @SerializedName("version")
    public String version;

}
