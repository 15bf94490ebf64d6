package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models;

import com.google.gson.annotations.SerializedName;

/**
 * Объект с информацией о клиенте, который формирует запрос
 */
public class TsPiotClientInfo {

    /**
     * Название информационной системы
     */
    @SerializedName("name")
    public String name;

    /**
     * Версия ИС с которой происходит работа
     */
    @SerializedName("version")
    public String version;

    /**
     * Клиентский идентификатор организации, либо ИНН
     */
    @SerializedName("id")
    public String id;

    /**
     * Токен аутентификации полученный в результате авторизации в ЦРПТ
     */
    @SerializedName("token")
    public String token;

    /**
     * Gson leaves out null fields by default, so a null token or id sends no "token" or "id" key
     * in client_info.
     */
    public TsPiotClientInfo(String name, String version, String id, String token) {
        this.name = name;
        this.version = version;
        this.id = id;
        this.token = token;
    }

}
