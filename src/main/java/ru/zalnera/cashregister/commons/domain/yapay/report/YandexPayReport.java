/*
 * Immutable totals for a report period: the payment sum, the count of every operation in the
 * response, and the refund sum, which the report interactor builds as a negative value (refunds of
 * 100 and 50 give -150).
 */
package ru.zalnera.cashregister.commons.domain.yapay.report;

import java.math.BigDecimal;

public class YandexPayReport {

    private final BigDecimal totalPayments;
    private final int totalOperations;
    private final BigDecimal totalRefunds;

    public YandexPayReport(BigDecimal totalPayments, int totalOperations, BigDecimal totalRefunds) {
        this.totalPayments = totalPayments;
        this.totalOperations = totalOperations;
        this.totalRefunds = totalRefunds;
    }

    public BigDecimal getTotalPayments() {
        return totalPayments;
    }

    public int getTotalOperations() {
        return totalOperations;
    }

    public BigDecimal getTotalRefunds() {
        return totalRefunds;
    }
}
