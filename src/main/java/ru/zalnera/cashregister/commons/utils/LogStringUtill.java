/*
 * Builds multi-line text for log output from payment maps, checks and document models, joining the
 * toString of each element with the platform line separator. None of the methods checks its
 * argument, so a null argument leads to a NullPointerException.
 */
package ru.zalnera.cashregister.commons.utils;

import java.util.List;
import java.util.Map;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLineTax;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;

public class LogStringUtill {
    /**
     * Each entry is written as a "Map.Entry<PaymentType, Long>" header followed by a braced pair
     * split over two lines. Entries are not separated by a line break, so the next header follows
     * the previous "} " directly. Iteration order is that of the given map.
     */
    public static String paymentTypesToAmountsToString(Map<PaymentType, Long> PaymentTypesToAmounts) {
        StringBuilder sb = new StringBuilder();
        sb.append("Map<PaymentType, Long>[");
        sb.append(System.lineSeparator());
        for (Map.Entry<PaymentType, Long> paymentTypeLongEntry : PaymentTypesToAmounts.entrySet()) {
            sb.append("Map.Entry<PaymentType, Long>");
            sb.append(System.lineSeparator());
            sb.append("{ PaymentType = ");
            sb.append(paymentTypeLongEntry.getKey());
            sb.append(", ");
            sb.append(System.lineSeparator());
            sb.append(" Long = ");
            sb.append(paymentTypeLongEntry.getValue());
            sb.append("} ");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * The check's own text comes first, then each CheckItem on its own line inside
     * "CheckItems[...]".
     */
    public static String checkToString(Check check) {
        StringBuilder sb = new StringBuilder();
        sb.append(check);
        sb.append(System.lineSeparator());
        sb.append("CheckItems[");
        for (CheckItem c : check.getCheckItems()) {
            sb.append(c.toString());
            sb.append(System.lineSeparator());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Starts with a line break so the list begins on a new log line; an empty list writes only
     * "DocumentLines[]".
     */
    public static String documentLinesToString(List<DocumentLine> documentLines) {
        StringBuilder sb = new StringBuilder();
        sb.append(System.lineSeparator());
        sb.append("DocumentLines[");
        for (DocumentLine documentLine : documentLines) {
            sb.append(documentLine.toString());
            sb.append(System.lineSeparator());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Same layout as documentLinesToString, applied to check items.
     */
    public static String checkItemsToString(List<CheckItem> checkItems) {
        StringBuilder sb = new StringBuilder();
        sb.append(System.lineSeparator());
        sb.append("CheckItems[");
        for (CheckItem checkItem : checkItems) {
            sb.append(checkItem.toString());
            sb.append(System.lineSeparator());
        }
        sb.append("]");
        return sb.toString();
    }

    public static String documentToString(Document document) {
        return document.toString();
    }

    /**
     * Writes key=value per line inside "PaymentTypesToTotals[...]" using the key's toString. A
     * null key throws here, while a null value is written as "null".
     */
    public static String paymentTypesToTotalsToString(Map<PaymentType, Long> paymentTypesToTotals) {
        StringBuilder sb = new StringBuilder();
        sb.append(System.lineSeparator());
        sb.append("PaymentTypesToTotals[");
        for (Map.Entry<PaymentType, Long> checkItemEntry : paymentTypesToTotals.entrySet()) {
            sb.append(checkItemEntry.getKey().toString());
            sb.append("=");
            sb.append(checkItemEntry.getValue());
            sb.append(System.lineSeparator());
        }
        sb.append("]");
        return sb.toString();
    }

    public static String documentLineToString(DocumentLine documentLine) {
        return documentLine.toString();
    }

    /**
     * Same single-list layout as above under the header "DocumentLineTax[".
     */
    public static String documentLineTaxesToString(List<DocumentLineTax> documentLineTaxes) {
        StringBuilder sb = new StringBuilder();
        sb.append(System.lineSeparator());
        sb.append("DocumentLineTax[");
        for (DocumentLineTax documentLinetaxes : documentLineTaxes) {
            sb.append(documentLinetaxes.toString());
            sb.append(System.lineSeparator());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Same single-list layout under the header "TaxTotal[".
     */
    public static String taxTotalsToString(List<TaxTotal> taxTotals) {
        StringBuilder sb = new StringBuilder();
        sb.append(System.lineSeparator());
        sb.append("TaxTotal[");
        for (TaxTotal taxTotal : taxTotals) {
            sb.append(taxTotal.toString());
            sb.append(System.lineSeparator());
        }
        sb.append("]");
        return sb.toString();
    }
}
