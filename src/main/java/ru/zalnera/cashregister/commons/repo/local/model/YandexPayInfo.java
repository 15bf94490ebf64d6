/*
 * Immutable value bundling a sale token, a client transaction identifier and the QR type used for
 * a payment.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

public class YandexPayInfo {

    private final String saleToken;
    private final String clientTransaction;
    private final YandexPayQrType qrType;


    public YandexPayInfo(String saleToken, String clientTransaction, YandexPayQrType qrType) {
        this.saleToken = saleToken;
        this.clientTransaction = clientTransaction;
        this.qrType = qrType;
    }

    public String getSaleToken() {
        return saleToken;
    }

    public String getClientTransaction() {
        return clientTransaction;
    }

    public YandexPayQrType getQrType() {
        return qrType;
    }

    /**
     * Prints strings in single quotes and the QR type as its constant name, such as STATIC, since
     * that enum does not override toString.
     */
    @Override
    public String toString() {
        return "YandexPayInfo{" +
                "saleToken='" + saleToken + '\'' +
                ", clientTransaction='" + clientTransaction + '\'' +
                ", qrType=" + qrType +
                '}';
    }
}
