/*
 * Computes VAT amounts for document lines. It converts the local models into DTOs for the shared
 * tax library, calls the library's calc, and maps the per-line results back. calculate pairs the
 * i-th line detail with the i-th document line, records a DocumentLineTax for each line, and sums
 * the amounts per Tax into one TaxTotal per Tax. calculateTax runs the same library for a single
 * amount and group. The enum's single constant serves as the one shared instance.
 */
package ru.zalnera.cashregister.commons.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLineTax;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;
import ru.zalnera.commons.tax.dto.DocTaxResult;
import ru.zalnera.commons.tax.dto.TaxCalcParam;
import ru.zalnera.commons.tax.dto.TaxDTO;
import ru.zalnera.commons.tax.dto.TaxDetail;
import ru.zalnera.commons.tax.dto.TaxGroupDTO;

/**
 * Класс для расчёта сумм налогов и НДС по строкам и суммарно документа.
 */
public enum TaxCalculator {

    INSTANCE;

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    public Result calculate(
            Document document,
            List<DocumentLine> documentLines,
            List<TaxGroup> taxGroups
    ) {

        // The request carries only each line amount, its group id parsed as a UUID, and a currency
        // rate of 1. UUID.fromString throws IllegalArgumentException for ids not in UUID form.
        DocTaxResult result = ru.zalnera.commons.tax.TaxCalculator.calc(toTaxCalcParam(documentLines), toTaxGroupDTOList(taxGroups));
        List<TaxDetail> taxDetails = result.getLineTaxDetails();

        List<DocumentLineTax> documentLineTaxes = new ArrayList<>();
        Map<Tax, Long> taxTotalsMap = new HashMap<>(); //tax totals for document

        // Lines are matched to details by position, so the library must return at least one detail
        // per line, in input order.
        for (int i = 0; i < documentLines.size(); i++) {
            DocumentLine documentLine = documentLines.get(i);
            TaxDetail taxDetail = taxDetails.get(i);

            DocumentLineTax taxLine = new DocumentLineTax();
            taxLine.setDocumentLine(documentLine);
            // The Tax is the VAT tax of the first group in taxGroups that equals the line's group,
            // or null if none does.
            Tax tax = getTaxFromTaxGroup(documentLine, taxGroups);
            taxLine.setTax(tax);
            taxLine.setTaxAmount(taxDetail.getNaturalTaxAmount());
            documentLineTaxes.add(taxLine);

            // Amounts are summed per Tax: two lines under one tax with 18 and 20 give a document
            // total of 38.
            Long val = taxTotalsMap.get(tax);
            if (val == null) {
                taxTotalsMap.put(tax, taxLine.getTaxAmount());
            } else {
                taxTotalsMap.put(tax, val + taxLine.getTaxAmount());
            }
        }

        return new Result(toTaxTotals(document, taxTotalsMap), documentLineTaxes);
    }

    /**
     * Вычислить сумму НДС
     */
    public long calculateTax(
            long sum,
            TaxGroup taxGroup
    ) {
        // Builds a one-line request with the given amount and group at rate 1, and returns that
        // line's tax amount.
        List<TaxGroup> taxGroups = new ArrayList<>(1);
        taxGroups.add(taxGroup);
        TaxCalcParam param = new TaxCalcParam();
        param.setCurrencyRate(BigDecimal.valueOf(1L));
        TaxCalcParam.LineTax lineTax = new TaxCalcParam.LineTax();
        lineTax.setAmount(sum);
        lineTax.setTaxGroupId(UUID.fromString(taxGroup.getId()));
        List<TaxCalcParam.LineTax> lines = new ArrayList<>(1);
        lines.add(lineTax);
        param.setLines(lines);
        DocTaxResult result = ru.zalnera.commons.tax.TaxCalculator.calc(param, toTaxGroupDTOList(taxGroups));
        return result.getLineTaxDetails().get(0).getNaturalTaxAmount();
    }

    private Tax getTaxFromTaxGroup(DocumentLine documentLine, List<TaxGroup> taxGroups) {
        TaxGroup documentTaxGroup = documentLine.getTaxGroup();
        for (TaxGroup taxGroup : taxGroups) {
            if (taxGroup.equals(documentTaxGroup)) {
                return taxGroup.getVatTax();
            }
        }
        return null;
    }

    private List<TaxTotal> toTaxTotals(Document document, Map<Tax, Long> map) {
        // Totals follow HashMap iteration order, so their order in the list is unspecified.
        List<TaxTotal> totals = new ArrayList<>(map.size());
        for (Map.Entry<Tax, Long> entry : map.entrySet()) {
            TaxTotal taxTotal = new TaxTotal();
            taxTotal.setDocument(document);
            taxTotal.setTax(entry.getKey());
            taxTotal.setTaxAmount(entry.getValue());
            totals.add(taxTotal);
        }
        LOG.debug(totals.toString());
        return totals;
    }

    private TaxCalcParam toTaxCalcParam(List<DocumentLine> documentLines) {
        TaxCalcParam param = new TaxCalcParam();
        param.setCurrencyRate(BigDecimal.valueOf(1L));
        List<TaxCalcParam.LineTax> lines = new ArrayList<>(documentLines.size());
        for (DocumentLine documentLine : documentLines) {
            lines.add(toLineTax(documentLine));
        }
        param.setLines(lines);
        return param;
    }

    private TaxCalcParam.LineTax toLineTax(DocumentLine documentLine) {
        TaxCalcParam.LineTax lineTax = new TaxCalcParam.LineTax();
        lineTax.setAmount(documentLine.getLineAmount());
        lineTax.setTaxGroupId(UUID.fromString(documentLine.getTaxGroup().getId()));
        return lineTax;
    }

    private List<TaxGroupDTO> toTaxGroupDTOList(List<TaxGroup> taxGroups) {
        List<TaxGroupDTO> taxGroupDtoList = new ArrayList<>(taxGroups.size());
        for (TaxGroup taxGroup : taxGroups) {
            taxGroupDtoList.add(toTaxGroupDTO(taxGroup));
        }
        return taxGroupDtoList;
    }

    private TaxGroupDTO toTaxGroupDTO(TaxGroup taxGroup) {
        TaxGroupDTO taxGroupDTO = new TaxGroupDTO();
        taxGroupDTO.setId(UUID.fromString(taxGroup.getId()));
        // Each group DTO carries exactly one tax, the group's VAT tax.
        taxGroupDTO.setTaxes(Collections.singleton(toTaxDTO(taxGroup.getVatTax())));
        return taxGroupDTO;
    }

    private TaxDTO toTaxDTO(Tax tax) {
        TaxDTO taxDTO = new TaxDTO();
        taxDTO.setId(UUID.fromString(tax.getId()));
        taxDTO.setName(tax.getName());
        // The rate reaches the library as a numerator over a denominator, both converted to
        // BigDecimal.
        taxDTO.setRateDenominator(new BigDecimal(tax.getDenominator()));
        taxDTO.setRateNumerator(new BigDecimal(tax.getNumerator()));
        return taxDTO;
    }

    /**
     * Keeps the two lists it is given; the getters return those same list references.
     */
    public static class Result {
        private final List<TaxTotal> taxTotals;
        private final List<DocumentLineTax> documentLineTaxes;

        private Result(List<TaxTotal> taxTotals, List<DocumentLineTax> documentLineTaxes) {
            this.taxTotals = taxTotals;
            this.documentLineTaxes = documentLineTaxes;
        }

        public List<TaxTotal> getTaxTotals() {
            return taxTotals;
        }

        public List<DocumentLineTax> getDocumentLineTaxes() {
            return documentLineTaxes;
        }

    }
}
