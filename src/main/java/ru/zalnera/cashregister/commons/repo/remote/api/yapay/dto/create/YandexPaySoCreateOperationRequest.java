/*
 * Mutable request body for the other create operation. Callers set the cart, BigDecimal cost,
 * client transaction, duration, answer URL and version, redirect URL, comment and additional data,
 * and Gson then serializes it with the @SerializedName keys. Compared with the create request that
 * has a key and a staff list, this one has neither and adds redirect_url and additionalData.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayCart;

public class YandexPaySoCreateOperationRequest {
    @SerializedName("cart")
    private YandexPayCart cart;

    /**
     * Gson writes the BigDecimal's own text as the number, so 99.90 goes out with two decimals and
     * is never rounded through a double.
     */
    @SerializedName("cost")
    private BigDecimal cost;

    @SerializedName("client_transaction")
    private String clientTransaction;

    /**
     * An int field, so an unset duration is sent as 0 rather than omitted.
     */
    @SerializedName("duration")
    private int duration;

    // Ссылка для ответа сервера
    @SerializedName("answer_url")
    private String answerUrl;

    @SerializedName("answer_version")
    private String answerVersion;

    @SerializedName("redirect_url")
    private String redirectUrl;

    @SerializedName("comment")
    private String comment;

    /**
     * Written under the camel-case key "additionalData" as a nested {"tid": ...} object; a null
     * value leaves it out under Gson's default settings.
     */
    @SerializedName("additionalData")
    private YandexPayAdditionalData additionalData;

    public YandexPayCart getCart() {
        return cart;
    }

    public void setCart(YandexPayCart cart) {
        this.cart = cart;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public String getClientTransaction() {
        return clientTransaction;
    }

    public void setClientTransaction(String clientTransaction) {
        this.clientTransaction = clientTransaction;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public String getAnswerVersion() {
        return answerVersion;
    }

    public void setAnswerVersion(String answerVersion) {
        this.answerVersion = answerVersion;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public YandexPayAdditionalData getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(YandexPayAdditionalData additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * additionalData has no toString of its own, so it appears here in the default class-and-hash
     * form.
     */
    @Override
    public String toString() {
        return "YandexPaySoCreateOperationRequest{" +
                "cart=" + cart +
                ", cost=" + cost +
                ", clientTransaction='" + clientTransaction + '\'' +
                ", duration=" + duration +
                ", answerUrl='" + answerUrl + '\'' +
                ", answerVersion='" + answerVersion + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", comment='" + comment + '\'' +
                ", additionalData=" + additionalData +
                '}';
    }
}
