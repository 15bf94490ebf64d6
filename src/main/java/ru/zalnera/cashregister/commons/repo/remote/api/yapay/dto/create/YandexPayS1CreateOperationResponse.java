/*
 * Parsed answer to the create request that carries a key. Alongside the data type, code,
 * kassa_key, qrKey, sale token and socket connection block, it has codeError and error fields for
 * failures. Gson fills it from JSON by the @SerializedName keys, and the setters allow values to
 * be changed after parsing.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create;

import com.google.gson.annotations.SerializedName;

public class YandexPayS1CreateOperationResponse {
    @SerializedName("data_type")
    private String dataType;

    /**
     * code and codeError are both ints, so a key missing from the JSON reads as 0 and cannot be
     * told apart from an explicit 0.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("kassa_key")
    private String kassaKey;

    /**
     * Mapped from the camel-case key "qrKey", unlike the snake_case names around it. Gson matches
     * keys case-sensitively, so the server's spelling must match exactly or the field stays null.
     */
    @SerializedName("qrKey")
    private String qrKey;

    // Токен операции оплаты
    @SerializedName("sale_token")
    private String saleToken;

    // Данные для WebSocket сервера
    @SerializedName("data_socket")
    private DataSocket dataSocket;

    // Код ошибки
    @SerializedName("codeError")
    private int codeError;

    // Текстовое описание ошибки
    @SerializedName("error")
    private String error;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getKassaKey() {
        return kassaKey;
    }

    public void setKassaKey(String kassaKey) {
        this.kassaKey = kassaKey;
    }

    public String getQrKey() {
        return qrKey;
    }

    public void setQrKey(String qrKey) {
        this.qrKey = qrKey;
    }

    public String getSaleToken() {
        return saleToken;
    }

    public void setSaleToken(String saleToken) {
        this.saleToken = saleToken;
    }

    public DataSocket getDataSocket() {
        return dataSocket;
    }

    public void setDataSocket(DataSocket dataSocket) {
        this.dataSocket = dataSocket;
    }

    public int getCodeError() {
        return codeError;
    }

    public void setCodeError(int codeError) {
        this.codeError = codeError;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }



    /**
     * Filled only by Gson from the "data_socket" object. Its three strings have no getters in this
     * class.
     */
    public static class DataSocket {
        // Адрес для подключения к серверу вебсокетов
        @SerializedName("web_socket_server")
        private String webSocketServer;

        // Адрес для подключения к серверу сокетов
        @SerializedName("socket_server")
        private String socketServer;

        // Параметр авторизации
        @SerializedName("access_token")
        private String accessToken;
    }

    /**
     * DataSocket does not override toString, so its part of this output is a class name and hash
     * rather than its three fields.
     */
    @Override
    public String toString() {
        return "YandexPayS1CreateOperationResponse{" +
                "dataType='" + dataType + '\'' +
                ", code=" + code +
                ", kassaKey='" + kassaKey + '\'' +
                ", qrKey='" + qrKey + '\'' +
                ", saleToken='" + saleToken + '\'' +
                ", dataSocket=" + dataSocket +
                ", codeError=" + codeError +
                ", error='" + error + '\'' +
                '}';
    }
}
