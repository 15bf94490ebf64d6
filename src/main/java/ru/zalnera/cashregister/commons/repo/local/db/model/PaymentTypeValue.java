/*
 * Maps a PaymentType's stored value string to a constant whose kktPaymentType carries a payment
 * code, where several kinds share code 1.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

public enum PaymentTypeValue {
    CASH(0), BANK_CARD(1), BANK_TRANSFER(1), OTHER(1), PREPAY(2), POSTPAY(3), CONSIDERATION(4), QR_YANDEX(1),  UNKNOWN(-1);

    public final int kktPaymentType;

    PaymentTypeValue(int kktPaymentType) {
        this.kktPaymentType = kktPaymentType;
    }

    /**
     * Matches names case-insensitively; null or unmatched input gives CASH, so "gift" yields CASH
     * with code 0.
     */
    public static PaymentTypeValue fromPaymentType(PaymentType pt) {
        if (null == pt) {
            return CASH;
        }
        for (PaymentTypeValue v : PaymentTypeValue.values()) {
            if (v.name().equalsIgnoreCase(pt.getValue())) {
                return v;
            }
        }
        return CASH;
    }
}
