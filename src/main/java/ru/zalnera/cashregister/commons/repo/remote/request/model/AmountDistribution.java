/*
 * Builds, from a local Document, the breakdown that is sent with an uploaded document: totals per
 * payment type, totals per tax, and converted lines. The constructor walks the document's three
 * iterators in turn and fills one structure from each. A line without its own SKU is sent as the
 * free-control SKU, with ids taken from preferences. The one-argument constructor uses the DAO
 * singletons, and the three-argument form accepts DAOs from the caller.
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeTotal;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;

public class AmountDistribution {

    /**
     * Keyed by payment type id, with that type's total amount as the value.
     */
    @SerializedName("amounts_by_payment_type")
    private Map<String, Long> amountsByPaymentType;

    /**
     * Keyed by tax id, with the tax amount as the value.
     */
    @SerializedName("amounts_by_tax")
    private Map<String, Long> amountsByTax;

    /**
     * Converted lines, in the order the document's line iterator yields them.
     */
    private List<DocumentLineRemote> lines;

    public AmountDistribution(Document document) {
        this(document, SkuDao.getInstance(), ItemsDao.getInstance());
    }

    public AmountDistribution(Document document, SkuDao skuDao, ItemsDao itemsDao) {
        amountsByPaymentType = new HashMap<>();
        Iterator<PaymentTypeTotal> paymentsIterator = document.paymentsTotalIterator();
        while (paymentsIterator.hasNext()){
            PaymentTypeTotal paymentsTotal = paymentsIterator.next();
            // Null payment totals are skipped. If two totals share a payment type id, the later
            // put overwrites the earlier one.
            if(paymentsTotal != null){
                amountsByPaymentType.put(paymentsTotal.getPaymentType().getId(), paymentsTotal.getTotalAmount());
            }
        }

        amountsByTax = new HashMap<>();
        Iterator<TaxTotal> taxIterator = document.taxTotalIterator();
        while (taxIterator.hasNext()){
            TaxTotal taxTotal = taxIterator.next();
            // Tax totals are not null-checked here. A repeated tax id keeps only the last amount.
            amountsByTax.put(taxTotal.getTax().getId(), taxTotal.getTaxAmount());
        }

        lines = new ArrayList<>();
        Iterator<DocumentLine> it = document.linesIterator();
        while(it.hasNext()){
            DocumentLine documentLine = it.next();
            Sku sku = documentLine.getSku();
            if(sku == null){
                // line without its own sku: send it as the free-control sku and item
                sku = skuDao.getFreeControlSku(itemsDao);
                // Overwrites the ids of the fetched SKU and of its item with the ids stored in
                // preferences. DocumentLineRemote then reads these ids, so its "COR:" prefix check
                // applies to them as well.
                sku.setId(PreferencesHelperProvider.get().getFreeSkuId());
                sku.getItem().setId(PreferencesHelperProvider.get().getFreeItemId());
            }
            lines.add(new DocumentLineRemote(documentLine, sku));
        }
    }

    public Map<String, Long> getAmountsByPaymentType() {
        return amountsByPaymentType;
    }

    public Map<String, Long> getAmountsByTax() {
        return amountsByTax;
    }

    public List<DocumentLineRemote> getLines() {
        return lines;
    }
}
