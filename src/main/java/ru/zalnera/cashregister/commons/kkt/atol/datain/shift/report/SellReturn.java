package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

/**
 * Shift totals of sale refund receipts.
 */
public class SellReturn extends ReceiptTotals {
}
