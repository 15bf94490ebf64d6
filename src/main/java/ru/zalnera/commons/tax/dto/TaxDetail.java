/*
 * Tax breakdown with a per-tax list of TaxAmount entries, an overall natural amount and a
 * deprecated home amount kept alongside.
 */
package ru.zalnera.commons.tax.dto;

import java.util.ArrayList;
import java.util.List;

public class TaxDetail {
    /**
     * Список сумм по каждому налогу, включенному в группу
     */
    private List<TaxAmount> taxAmounts;

    /**
     * Расчитанная сумма ВАТ для этой позициии
     */
    private long naturalTaxAmount;

    @Deprecated
    private long homeTaxAmount;


    /**
     * Lazily replaces a null list with an empty ArrayList and keeps it, so this getter never
     * returns null and callers may add entries directly.
     */
    public List<TaxAmount> getTaxAmounts() {
        if (taxAmounts == null) {
            taxAmounts = new ArrayList<>();
        }
        return taxAmounts;
    }

    public long getNaturalTaxAmount() {
        return naturalTaxAmount;
    }

    @Deprecated
    public long getHomeTaxAmount() {
        return homeTaxAmount;
    }

    public void setNaturalTaxAmount(long naturalTaxAmount) {
        this.naturalTaxAmount = naturalTaxAmount;
    }

    @Deprecated
    public void setHomeTaxAmount(long homeTaxAmount) {
        this.homeTaxAmount = homeTaxAmount;
    }

    public void setTaxAmounts(List<TaxAmount> taxAmounts) {
        this.taxAmounts = taxAmounts;
    }
}
