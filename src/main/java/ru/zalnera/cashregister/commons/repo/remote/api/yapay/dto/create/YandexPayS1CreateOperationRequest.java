/*
 * Mutable request body for creating an operation. Callers fill it through the setters, and Gson
 * then turns it into JSON using the @SerializedName keys. It bundles the cart, a key, the
 * BigDecimal cost, the answer version and URL, a duration, a client transaction id, a comment and
 * a list of staff members. The setters store the references they are given, so a cart or staff
 * list changed after setting also changes what is sent.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayCart;

public class YandexPayS1CreateOperationRequest {
    @SerializedName("cart")
    private YandexPayCart cart;

    @SerializedName("key")
    private String key;

    @SerializedName("cost")
    private BigDecimal cost;

    @SerializedName("answer_version")
    private String answerVersion;

    @SerializedName("answer_url")
    private String answerUrl;

    /**
     * Because this is a primitive it is always written: if setDuration is never called, the JSON
     * carries 0, while unset String and object fields are left out under Gson's default settings.
     */
    @SerializedName("duration")
    private int duration;

    @SerializedName("client_transaction")
    private String clientTransaction;

    @SerializedName("comment")
    private String comment;

    /**
     * Gson writes each member as a {name, phone} object in a JSON array; a null list omits the
     * key, and an empty list sends [].
     */
    @SerializedName("staff")
    private List<YandexPayStaffMember> staff;

    public YandexPayCart getCart() {
        return cart;
    }

    public void setCart(YandexPayCart cart) {
        this.cart = cart;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public String getAnswerVersion() {
        return answerVersion;
    }

    public void setAnswerVersion(String answerVersion) {
        this.answerVersion = answerVersion;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getClientTransaction() {
        return clientTransaction;
    }

    public void setClientTransaction(String clientTransaction) {
        this.clientTransaction = clientTransaction;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<YandexPayStaffMember> getStaff() {
        return staff;
    }

    public void setStaff(List<YandexPayStaffMember> staff) {
        this.staff = staff;
    }

    /**
     * Staff members have no toString of their own, so the staff part of this output shows default
     * class-and-hash forms instead of names and phones.
     */
    @Override
    public String toString() {
        return "YandexPayS1CreateOperationRequest{" +
                "cart=" + cart +
                ", key='" + key + '\'' +
                ", cost=" + cost +
                ", answerVersion='" + answerVersion + '\'' +
                ", answerUrl='" + answerUrl + '\'' +
                ", duration=" + duration +
                ", clientTransaction='" + clientTransaction + '\'' +
                ", comment='" + comment + '\'' +
                ", staff=" + staff +
                '}';
    }
}
