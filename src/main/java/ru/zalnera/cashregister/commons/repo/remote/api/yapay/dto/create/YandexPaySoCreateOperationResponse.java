/*
 * Parsed answer to the create request without a key. It holds a status code, two QR strings, the
 * sale token and data type, plus codeError and error fields for failures. Gson fills it by the
 * @SerializedName names, and the setters allow values to be changed after parsing.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create;

import com.google.gson.annotations.SerializedName;

public class YandexPaySoCreateOperationResponse {
    /**
     * code and codeError are ints, so a missing key and an explicit 0 look the same to callers.
     */
    @SerializedName("code")
    private int code;

    /**
     * These JSON names are mixed-case ("qrNewpay", "qrSBP") and Gson matches them
     * case-sensitively, so the field stays null if the server spells a key differently.
     */
    @SerializedName("qrNewpay")
    private String qrNewpay;

    /**
     * Only the annotation ties the Java name qrSbp to the JSON key qrSBP, so renaming the field is
     * harmless but editing the annotation is not.
     */
    @SerializedName("qrSBP")
    private String qrSbp;

    // Токен операции оплаты
    @SerializedName("sale_token")
    private String saleToken;

    @SerializedName("data_type")
    private String dataType;

    // Код ошибки
    @SerializedName("codeError")
    private int codeError;

    // Текстовое описание ошибки
    @SerializedName("error")
    private String error;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getQrNewpay() {
        return qrNewpay;
    }

    public void setQrNewpay(String qrNewpay) {
        this.qrNewpay = qrNewpay;
    }

    public String getQrSbp() {
        return qrSbp;
    }

    public void setQrSbp(String qrSbp) {
        this.qrSbp = qrSbp;
    }

    public String getSaleToken() {
        return saleToken;
    }

    public void setSaleToken(String saleToken) {
        this.saleToken = saleToken;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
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

    @Override
    public String toString() {
        return "YandexPaySoCreateOperationResponse{" +
                "code=" + code +
                ", qrNewpay='" + qrNewpay + '\'' +
                ", qrSbp='" + qrSbp + '\'' +
                ", saleToken='" + saleToken + '\'' +
                ", dataType='" + dataType + '\'' +
                ", codeError=" + codeError +
                ", error='" + error + '\'' +
                '}';
    }
}
