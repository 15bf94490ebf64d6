/*
 * Converts a local DocumentLine and its resolved Sku into the line shape sent inside an uploaded
 * document. The constructor resolves the SKU and item ids, copies price, amount, discount, tax
 * group and quantity, and collects the alco barcode into a list. It also builds per-tax amounts,
 * formats the timestamps in UTC, and derives the item and settlement type names. Getters expose
 * the fields read-only.
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLineTax;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;

public class DocumentLineRemote {

    @SerializedName("catalog_item_id")
    private String itemId;

    @SerializedName("derivative_id")
    private String skuId;

    /**
     * Price, amount and discount are copied unchanged from the line as primitive longs, so they
     * are never null.
     */
    private long price;

    private long amount;

    private long discount;

    @SerializedName("tax_group_id")
    private String taxGroupId;

    @SerializedName("amount_by_tax")
    private Map<String, Long> amountByTax;

    @SerializedName("printed_line_description")
    private String description;

    @SerializedName("ext_when_created")
    private String createdAt;

    @SerializedName("ext_when_updated")
    private String updatedAt;

    /**
     * Quantity is kept as BigDecimal, so fractional quantities keep their exact value.
     */
    private BigDecimal quantity;

    @SerializedName("mark_list")
    private List<String> markList;

    @SerializedName("settlements_type")
    private String settlementsType;

    @SerializedName("cash_register_item_type")
    private String itemType;

    public DocumentLineRemote(DocumentLine documentLine, Sku sku) {
        // An id that starts with "COR:" is replaced by the correction-receipt SKU id from
        // preferences, and any other id passes through. For example, "COR:7" becomes the stored
        // id, while "abc" stays "abc".
        if (sku.getId().startsWith("COR:")) {
            skuId = PreferencesHelperProvider.get().getCorrectionReceiptSkuId();
        } else {
            skuId = sku.getId();
        }

        Item item = sku.getItem();
        // The same rule applies to the item id, using the correction-receipt item id from
        // preferences.
        if (item.getId().startsWith("COR:")) {
            itemId = PreferencesHelperProvider.get().getCorrectionReceiptItemId();
        } else {
            itemId = item.getId();
        }

        this.price = documentLine.getPrice();
        this.amount = documentLine.getLineAmount();
        this.discount = documentLine.getLineDiscount();
        this.taxGroupId = documentLine.getTaxGroup().getId();
        // The list is never null. It holds the alco barcode only when that value is non-null and
        // non-empty, and otherwise it is sent empty.
        this.markList = new ArrayList<>();
        if(documentLine.getAlcoBarcode() != null && !documentLine.getAlcoBarcode().isEmpty())
            this.markList.add(documentLine.getAlcoBarcode());

        // Keyed by tax id. If the line has two entries for the same tax, only the last amount is
        // kept.
        amountByTax = new HashMap<>();
        Iterator<DocumentLineTax> taxIterator = documentLine.taxIterator();
        while(taxIterator.hasNext()){
            DocumentLineTax tax = taxIterator.next();
            amountByTax.put(tax.getTax().getId(), tax.getTaxAmount());
        }

        description = sku.getDescription();
        // The literal 'Z' in the pattern is correct only because the formatter is set to UTC on
        // the next line. Each constructor call builds its own formatter, so no SimpleDateFormat
        // instance is shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null created or updated time leaves the matching string field null.
        if(documentLine.getCreatedAt() != null) this.createdAt = sdf.format(documentLine.getCreatedAt());
        if(documentLine.getLastUpdate() != null) this.updatedAt = sdf.format(documentLine.getLastUpdate());
        this.quantity = documentLine.getQuantity();
        // The item type is sent as its enum constant name.
        if(documentLine.getItemType() != null) this.itemType = documentLine.getItemType().name();

        // The item type name is a fallback. The line's own settlements type, when non-null,
        // overwrites it on the next step. If both are null, settlementsType stays null.
        if(documentLine.getItemType() != null) this.settlementsType = documentLine.getItemType().name();

        if(documentLine.getSettlementsType() != null) this.settlementsType = documentLine.getSettlementsType().name();

    }

    public String getItemId() {
        return itemId;
    }

    public String getSkuId() {
        return skuId;
    }

    public long getPrice() {
        return price;
    }

    public long getAmount() {
        return amount;
    }

    public long getDiscount() {
        return discount;
    }

    public String getTaxGroupId() {
        return taxGroupId;
    }

    public Map<String, Long> getAmountByTax() {
        return amountByTax;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public List<String> getMarkList() {
        return markList;
    }

    public String getSettlementsType() {
        return settlementsType;
    }

    public String getItemType() {
        return itemType;
    }
}
