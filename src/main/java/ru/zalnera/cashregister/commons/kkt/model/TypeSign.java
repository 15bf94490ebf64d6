/*
 * Settlement type constants, each carrying an integer code from 1 to 7 that getSettlementsTypeCode
 * returns.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum TypeSign {
    PREPAY_100_PERC(1),
    PREPAY(2),
    ADVANCE(3),
    FULL_SETTLEMENT(4),
    PARTIAL_SETTLEMENT_AND_LOAN(5),
    LOAN(6),
    LOAN_PAYMENT(7);

    private final int SettlementsType;

    TypeSign(int SettlementsType) {
        this.SettlementsType = SettlementsType;
    }

    public int getSettlementsTypeCode() {
        return SettlementsType;
    }
}
