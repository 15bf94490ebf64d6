package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Информация о коде Честного знака, полученная с ТСП
 */
public class TsPiotCodeItem {

    /**
     * Код маркировки
     */
    @SerializedName("cis")
    public String cis;

    /**
     * Код найден в базе ЦРПТ
     */
    @SerializedName("found")
    public boolean found;

    /**
     * Проверка контрольной цифры QR-кода выполнена успешно и контрольная цифра корректна
     */
    @SerializedName("valid")
    public boolean valid;

    /**
     * Представление штрихкода в читаемом виде
     */
    @SerializedName("printView")
    public String printView;

    /**
     * Глобальный номер товара
     */
    @SerializedName("gtin")
    public String gtin;

    /**
     * Проверка подлинности кода выполнилась успешно
     */
    @SerializedName("verified")
    public boolean verified;

    /**
     * Код допустим к реализации
     */
    @SerializedName("realizable")
    public boolean realizable;

    /**
     * Код допустим к использованию
     */
    @SerializedName("utilised")
    public boolean utilised;

    /**
     * Код заблокирован
     */
    @SerializedName("isBlocked")
    public boolean isBlocked;

    /**
     * Идентификаторы ОГВ (вид код стринга), которым передана информация о коде, перечисленные через запятую
     */
    @SerializedName("ogvs")
    public List<String> ogvs;

    /**
     * Содержит код ошибки при проверке КИЗ
     */
    @SerializedName("errorCode")
    public int errorCode;

    /**
     * Код на товара из ТГ прослеживаемого товара
     */
    @SerializedName("isTracking")
    public boolean isTracking;

    /**
     * Код продан
     */
    @SerializedName("sold")
    public boolean sold;

    /**
     * Возвращает true если код из «серой зоны»
     */
    @SerializedName("grayZone")
    public boolean grayZone;

    /**
     * Тип упаковки
     */
    @SerializedName("packageType")
    public String packageType;

    /**
     * Сообщение об ошибке
     */
    @SerializedName("message")
    public String message;

    /**
     * Срок годности
     */
    @SerializedName("expireDate")
    public String expireDate;

    /**
     * Рекомендованная цена
     */
    @SerializedName("mrp")
    public Integer mrp;
}
