/*
 * Converts a local Document into the upload shape for documents. The constructor formats the dates
 * in UTC and copies numbering, author, type name, totals, the related document id and the tax
 * mode. It always builds an AmountDistribution with the given DAOs. Shift Amounts are attached
 * only when the type name is "CASHREGISTER_END_SHIFT".
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;

public class DocumentRemote {

    private String id;
    private String date;

    @SerializedName("ext_date")
    private String extDate;

    private String number;

    @SerializedName("ext_number")
    private String extNum;

    @SerializedName("author_id")
    private String authorId;

    private String type;

    /**
     * Stays null for every document type except "CASHREGISTER_END_SHIFT".
     */
    @SerializedName("z_natural_amounts")
    private Amounts amounts;

    @SerializedName("sale_document_id")
    private String saleDocumentId;

    private long amount;

    private long discount;

    @SerializedName("amount_distribution")
    private AmountDistribution distribution;

    @SerializedName("tax_mode")
    private String taxMode;

    public DocumentRemote(Document document, Shift shift, DocumentType documentType) {
        this(document, shift, documentType, SkuDao.getInstance(), ItemsDao.getInstance());
    }

    /**
     * Takes DAOs as parameters and hands them to AmountDistribution, so a caller can supply its
     * own instances.
     */
    public DocumentRemote(Document document, Shift shift, DocumentType documentType, SkuDao skuDao, ItemsDao itemsDao) {
        this.id = document.getId();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = sdf.format(document.getDocDate());
        // Uses the hard document date when one is present. Otherwise extDate reuses the already
        // formatted date string.
        if (document.getHardDocDate() != null) {
            this.extDate = sdf.format(document.getHardDocDate());
        } else {
            this.extDate = this.date;
        }
        // The document number is sent as a string.
        this.number = String.valueOf(document.getDocumentNum());
        // The hard number is copied as is and may be null.
        this.extNum = document.getHardDocumentNum();

        User user = document.getUser();
        // A document without a user leaves authorId null.
        if(user != null) {
            this.authorId = user.getId();
        }
        this.type = documentType.getName();
        // Calling equals on the literal means a null type name simply fails the test. Within this
        // constructor, shift is read only on this branch.
        if ("CASHREGISTER_END_SHIFT".equals(type)) {
            amounts = new Amounts(shift);
        }
        this.saleDocumentId = document.getRelatedDocumentId();
        this.amount = document.getTotalAmount();
        this.discount = document.getTotalDiscount();

        // Built for every document type, including end-of-shift documents.
        this.distribution = new AmountDistribution(document, skuDao, itemsDao);
        this.taxMode = document.getTaxMode();
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getExtDate() {
        return extDate;
    }

    public String getNumber() {
        return number;
    }

    public String getExtNum() {
        return extNum;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getType() {
        return type;
    }

    public Amounts getAmounts() {
        return amounts;
    }

    public String getSaleDocumentId() {
        return saleDocumentId;
    }

    public long getAmount() {
        return amount;
    }

    public long getDiscount() {
        return discount;
    }

    public AmountDistribution getDistribution() {
        return distribution;
    }

    public String getTaxMode() {
        return taxMode;
    }
}
