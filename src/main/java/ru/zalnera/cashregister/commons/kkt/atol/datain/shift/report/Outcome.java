package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report;

/**
 * Shift totals of cash withdrawals.
 */
public class Outcome extends OperationTotals {
}
