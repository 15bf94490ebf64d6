package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models;

import com.google.gson.annotations.SerializedName;

/**
 * Сведения о ТС ПИоТ и подключённой к нему ККТ
 */
public class TsPiotInfo {

    /**
     * Идентификатор ТС ПИоТ
     */
    @SerializedName("tspiotId")
    private String tspiotId;

    /**
     * Заводской номер ККТ
     */
    @SerializedName("kktSerial")
    private String kktSerial;

    /**
     * Заводской номер ФН
     */
    @SerializedName("fnSerial")
    private String fnSerial;

    /**
     * ИНН пользователя ККТ
     */
    @SerializedName("kktInn")
    private String kktInn;

    /**
     * Таймаут проверки кода, мс
     */
    @SerializedName("codesCheckTimeout")
    private long codesCheckTimeout;

    /**
     * Each string getter returns null when its key is missing from the reply.
     */
    public String getTspiotId() {
        return tspiotId;
    }

    public String getKktSerial() {
        return kktSerial;
    }

    public String getFnSerial() {
        return fnSerial;
    }

    public String getKktInn() {
        return kktInn;
    }

    /**
     * A missing key leaves 0, because Gson only assigns the keys present and a long field starts
     * at 0.
     */
    public long getCodesCheckTimeout() {
        return codesCheckTimeout;
    }
}
