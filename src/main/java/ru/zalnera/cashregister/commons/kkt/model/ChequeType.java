/*
 * Receipt kinds, each carrying a fixed integer id from 1 to 10 in declaration order. Read id
 * rather than ordinal, which starts at 0.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum ChequeType {
    CHEQUE_TYPE_SELL(1),
    CHEQUE_TYPE_RETURN(2),
    CHEQUE_TYPE_ANNULATE(3),
    CHEQUE_TYPE_BUY(4),
    CHEQUE_TYPE_RETURN_BUY(5),
    CHEQUE_TYPE_ANNULATE_BUY(6),
    CHEQUE_TYPE_SELL_CORRECTION(7),
    CHEQUE_TYPE_SELL_RETURN_CORRECTION(8),
    CHEQUE_TYPE_BUY_CORRECTION(9),
    CHEQUE_TYPE_BUY_RETURN_CORRECTION(10);

    public final int id;

    ChequeType(int id) {
        this.id = id;
    }
}
