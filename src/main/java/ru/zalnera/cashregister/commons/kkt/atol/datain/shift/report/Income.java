package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

/**
 * Shift totals of cash deposits.
 */
public class Income extends OperationTotals {
}
