/*
 * Input for a tax calculation: a list of lines, each naming a tax group by UUID and an amount,
 * plus a deprecated currency rate. @Valid cascades Bean Validation into every line, so a line
 * without a group id fails validation.
 */
package ru.zalnera.commons.tax.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.validation.Valid;
import javax.validation.constraints.Digits;
import javax.validation.constraints.NotNull;

public class TaxCalcParam {
    @Valid
    private List<LineTax> lines;

    @Deprecated
    @Digits(integer=15, fraction=4)
    private BigDecimal currencyRate;

    public TaxCalcParam() {
    }

    /**
     * Never returns null: an unset or null list is replaced with an empty mutable ArrayList that
     * is kept, so callers can add lines through the getter.
     */
    public List<LineTax> getLines() {
        if (lines == null) {
            lines = new ArrayList<>();
        }
        return lines;
    }

    @Deprecated
    public BigDecimal getCurrencyRate() {
        return currencyRate;
    }

    @Deprecated
    public void setCurrencyRate(BigDecimal currencyRate) {
        this.currencyRate = currencyRate;
    }

    public void setLines(List<LineTax> lines) {
        this.lines = lines;
    }

    public static class LineTax {
        /**
         * Идентификатор группы налогов
         */
        @NotNull
        private UUID taxGroupId;

        /**
         * Сумма с НДС в иностранной валюте
         */
        private long amount;

        public LineTax() {
        }

        public UUID getTaxGroupId() {
            return taxGroupId;
        }

        public long getAmount() {
            return amount;
        }

        public void setTaxGroupId(UUID taxGroupId) {
            this.taxGroupId = taxGroupId;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }
    }
}
