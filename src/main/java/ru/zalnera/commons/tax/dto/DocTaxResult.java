/*
 * Extends TaxDetail's totals and per-tax amounts with a settable list of nested TaxDetail entries,
 * which stays null until set.
 */
package ru.zalnera.commons.tax.dto;

import java.util.List;

public class DocTaxResult extends TaxDetail {
    private List<TaxDetail> lineTaxDetails;

    public List<TaxDetail> getLineTaxDetails() {
        return lineTaxDetails;
    }

    public void setLineTaxDetails(List<TaxDetail> lineTaxDetails) {
        this.lineTaxDetails = lineTaxDetails;
    }
}
