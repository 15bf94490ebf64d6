package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models;

import com.google.gson.annotations.SerializedName;

/**
 * Запрос проверки отдельного кода Честного знака
 */
public class TsPiotCodeRequest {

    /**
     * Код
     */
    @SerializedName("cis")
    public String cis;

    /**
     * @param cis код
     */
    public TsPiotCodeRequest(String cis) {
        // The value is stored and sent under "cis" exactly as passed, with no check or encoding.
        this.cis = cis;
    }

}
