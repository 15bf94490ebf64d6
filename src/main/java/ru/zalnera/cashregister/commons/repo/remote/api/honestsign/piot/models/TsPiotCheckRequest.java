package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Запрос на проверку кодов Честного знака
 */
public class TsPiotCheckRequest {

    /**
     * Набор кодов для проверки
     */
    @SerializedName("codes")
    public List<TsPiotCodeRequest> codesBase64;

    /**
     * Информация о клиенте
     */
    @SerializedName("client_info")
    public TsPiotClientInfo clientInfo;

    /**
     * Создаёт запрос на проверку одного кода
     *
     * @param clientCode        код
     * @param informationSystem информация о клиенте
     */
    public TsPiotCheckRequest(
            TsPiotCodeRequest clientCode,
            TsPiotClientInfo informationSystem
    ) {
        // singletonList is fixed-size, so adding codes to codesBase64 later throws
        // UnsupportedOperationException. A null clientCode still gives a one-element list.
        this.codesBase64 = Collections.singletonList(clientCode);
        this.clientInfo = informationSystem;
    }


}
