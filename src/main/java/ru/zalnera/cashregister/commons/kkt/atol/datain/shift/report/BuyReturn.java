package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

/**
 * Shift totals of purchase refund receipts.
 */
public class BuyReturn extends ReceiptTotals {
}
