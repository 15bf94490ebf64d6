package ru.zalnera.commons.tax;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.zalnera.commons.tax.dto.DocTaxResult;
import ru.zalnera.commons.tax.dto.TaxAmount;
import ru.zalnera.commons.tax.dto.TaxCalcParam;
import ru.zalnera.commons.tax.dto.TaxDTO;
import ru.zalnera.commons.tax.dto.TaxDetail;
import ru.zalnera.commons.tax.dto.TaxGroupDTO;

/**
 * Расчёт налогов, включённых в суммы строк документа.
 */
public class TaxCalculator {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private TaxCalculator() {
    }

    /**
     * Returns one TaxDetail per line, in the order of the lines, and the document sums: per tax and
     * in total. A line whose group is not among taxGroups gets a detail without taxes. The
     * deprecated currency rate and home amounts are not used.
     */
    public static DocTaxResult calc(TaxCalcParam param, List<TaxGroupDTO> taxGroups) {
        // Keyed by id: a later group with the same id replaces an earlier one.
        Map<UUID, TaxGroupDTO> groups = new LinkedHashMap<>();
        for (TaxGroupDTO group : taxGroups) {
            groups.put(group.getId(), group);
        }

        DocTaxResult result = new DocTaxResult();
        List<TaxDetail> lineDetails = new ArrayList<>(param.getLines().size());
        // Insertion order keeps the document's taxes in the order they first appear across the
        // lines.
        Map<UUID, TaxAmount> docAmounts = new LinkedHashMap<>();
        long docTotal = 0;

        for (TaxCalcParam.LineTax line : param.getLines()) {
            TaxDetail lineDetail = new TaxDetail();
            long lineTotal = 0;
            TaxGroupDTO group = groups.get(line.getTaxGroupId());
            // A line whose group is unknown or has null taxes still gets a zero detail, so details
            // stay aligned with the lines.
            if (group != null && group.getTaxes() != null) {
                for (TaxDTO tax : group.getTaxes()) {
                    // Every tax is taken from the whole line amount, not from what another tax
                    // left.
                    long amount = includedTax(line.getAmount(), tax);
                    lineDetail.getTaxAmounts().add(taxAmount(tax, amount));
                    lineTotal += amount;

                    TaxAmount docAmount = docAmounts.get(tax.getId());
                    // The first amount of a tax goes into a TaxAmount of its own, apart from the
                    // line's, so adding later lines never changes a line detail.
                    if (docAmount == null) {
                        docAmounts.put(tax.getId(), taxAmount(tax, amount));
                    } else {
                        docAmount.setNaturalTaxAmount(docAmount.getNaturalTaxAmount() + amount);
                    }
                }
            }
            lineDetail.setNaturalTaxAmount(lineTotal);
            lineDetails.add(lineDetail);
            docTotal += lineTotal;
        }

        result.setLineTaxDetails(lineDetails);
        result.setTaxAmounts(new ArrayList<>(docAmounts.values()));
        result.setNaturalTaxAmount(docTotal);
        return result;
    }

    /**
     * The tax contained in an amount that includes it, rounded half up to a whole minor unit. A
     * rate over 100 (20/100) is a share of the net price, so the amount holds 20/120 of tax; a
     * rate over a larger denominator (20/120) is already the share of the gross amount. A zero
     * rate, or the untaxed 0/0, gives 0.
     */
    private static long includedTax(long amount, TaxDTO tax) {
        BigDecimal numerator = tax.getRateNumerator();
        BigDecimal denominator = tax.getRateDenominator();
        if (numerator.signum() == 0 || denominator.signum() == 0) {
            return 0;
        }
        // Example: 12000 at 20/100 divides by 100 + 20 = 120, giving 2000; at 20/120 the base is
        // 120 too, giving 2000. 10000 at 20/100 is 1666.67, rounded to 1667.
        BigDecimal base = denominator.compareTo(HUNDRED) > 0 ? denominator : denominator.add(numerator);
        // longValueExact throws ArithmeticException if the tax does not fit a long.
        return BigDecimal.valueOf(amount).multiply(numerator)
                .divide(base, 0, RoundingMode.HALF_UP).longValueExact();
    }

    private static TaxAmount taxAmount(TaxDTO tax, long amount) {
        TaxAmount taxAmount = new TaxAmount();
        taxAmount.setTaxId(tax.getId());
        taxAmount.setTaxName(tax.getName());
        taxAmount.setNaturalTaxAmount(amount);
        return taxAmount;
    }
}
