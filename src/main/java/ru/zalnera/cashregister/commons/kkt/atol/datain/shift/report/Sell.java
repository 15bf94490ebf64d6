package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

/**
 * Shift totals of sale receipts.
 */
public class Sell extends ReceiptTotals {
}
