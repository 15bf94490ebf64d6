/*
 * Carries the result of a payment operation as Gson parses it from JSON: status numbers and a
 * result flag, the sale token and phone, cost and payment method, the cart, and a nested DataPay
 * block of amounts. There are no setters, so Gson fills every field by reflection and callers only
 * read them. A key missing from the JSON leaves ints at 0, the boolean at false and objects at
 * null.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class YandexPayResultOperationResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("status")
    private int status;

    @SerializedName("result")
    private boolean result;

    @SerializedName("sale_token")
    private String saleToken;

    @SerializedName("phone")
    private String phone;

    @SerializedName("data_pay")
    private DataPay dataPay;

    @SerializedName("client_transaction")
    private String clientTransaction;


    /**
     * Kept as text, unlike the BigDecimal amounts in DataPay, so it must be parsed before any
     * arithmetic.
     */
    @SerializedName("cost")
    private String cost;


    @SerializedName("payment_method")
    private String paymentMethod;

    @SerializedName("cart")
    private YandexPayCart cart;



    /**
     * Gson builds each amount from the JSON number's own text, so the digits and scale arrive
     * exactly as sent; for example 150.50 stays 150.50 instead of becoming a rounded double.
     */
    public static class DataPay {
        @SerializedName("start_cost")
        private BigDecimal startCost;

        @SerializedName("cost")
        private BigDecimal cost;

        @SerializedName("tips")
        private BigDecimal tips;

        @SerializedName("cashback_spend")
        private BigDecimal cashbackSpend;

        @SerializedName("cashback_client")
        private BigDecimal cashbackClient;

        @SerializedName("eqv")
        private BigDecimal eqv;

        @SerializedName("total_cost")
        private BigDecimal totalCost;
    }


    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public boolean isResult() {
        return result;
    }

    public String getSaleToken() {
        return saleToken;
    }

    public String getPhone() {
        return phone;
    }

    public DataPay getDataPay() {
        return dataPay;
    }

    public String getClientTransaction() {
        return clientTransaction;
    }

    public String getCost() {
        return cost;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public YandexPayCart getCart() {
        return cart;
    }
}
