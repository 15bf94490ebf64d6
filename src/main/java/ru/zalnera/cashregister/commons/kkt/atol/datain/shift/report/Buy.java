package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

/**
 * Shift totals of purchase receipts.
 */
public class Buy extends ReceiptTotals {
}
