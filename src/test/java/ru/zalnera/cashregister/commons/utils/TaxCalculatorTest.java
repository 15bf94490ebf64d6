/*
 * Checks TaxCalculator without a database: six lines over four tax groups must give one line tax
 * per line, in line order, and one total per tax. calculateTax must give the same figure for a
 * single amount.
 */
package ru.zalnera.cashregister.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLineTax;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;

class TaxCalculatorTest {

    /**
     * Line amounts include VAT: a 20/100 rate is a share of the net price, a calculated 10/110 rate
     * a share of the gross amount; untaxed 0/0 and 0% give nothing. Amounts round half up.
     */
    @Test
    void vatIncludedInEachLineAndSummedPerTax() {
        // The four groups cover a 20/100 rate, a 10/110 rate, no tax (0/0) and a zero rate
        // (0/100).
        TaxGroup vat20 = group(20, 100);
        TaxGroup vat110 = group(10, 110);
        TaxGroup noVat = group(0, 0);
        TaxGroup vat0 = group(0, 100);
        // Expected line taxes: 12000 × 20/120 = 2000; 1100 × 10/110 = 100; 3 × 20/120 = 0.5,
        // rounding up to 1; 2 × 20/120 ≈ 0.33, rounding to 0; 500 and 700 give 0.
        List<DocumentLine> lines = List.of(
                line(vat20, 12000), line(vat110, 1100), line(vat20, 3), line(noVat, 500), line(vat0, 700), line(vat20, 2));

        // A bare Document is enough; the group list is where the calculator finds each line's
        // rate.
        TaxCalculator.Result result = TaxCalculator.INSTANCE.calculate(new Document(), lines,
                List.of(vat20, vat110, noVat, vat0));

        assertEquals(List.of(2000L, 100L, 1L, 0L, 0L, 0L), result.getDocumentLineTaxes().stream()
                .map(DocumentLineTax::getTaxAmount).collect(Collectors.toList()));
        assertEquals(lines, result.getDocumentLineTaxes().stream()
                .map(DocumentLineTax::getDocumentLine).collect(Collectors.toList()));
        Map<String, Long> totals = result.getTaxTotals().stream()
                .collect(Collectors.toMap(t -> t.getTax().getName(), TaxTotal::getTaxAmount));
        // The 20/100 total is 2000 + 1 + 0 = 2001; the untaxed and zero-rate taxes still get a
        // total of 0.
        assertEquals(Map.of("20/100", 2001L, "10/110", 100L, "0/0", 0L, "0/100", 0L), totals);
        // The correction receipt's single-line tax
        assertEquals(2000L, TaxCalculator.INSTANCE.calculateTax(12000, vat20));
    }

    private static TaxGroup group(int numerator, int denominator) {
        Tax tax = new Tax();
        tax.setId(UUID.randomUUID().toString());
        tax.setName(numerator + "/" + denominator);
        tax.setVat(true);
        tax.setNumerator(numerator);
        tax.setDenominator(denominator);
        TaxGroup group = new TaxGroup();
        group.setId(UUID.randomUUID().toString());
        group.setVatTax(tax);
        return group;
    }

    private static DocumentLine line(TaxGroup group, long amount) {
        DocumentLine line = new DocumentLine();
        // Only the id is copied into a separate TaxGroup, so the calculator has to look the rate
        // up by id in the group list rather than read it from the line.
        TaxGroup reference = new TaxGroup();
        reference.setId(group.getId());
        line.setTaxGroup(reference);
        line.setLineAmount(amount);
        return line;
    }
}
