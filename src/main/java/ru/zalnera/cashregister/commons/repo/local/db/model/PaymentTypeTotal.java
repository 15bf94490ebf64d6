/*
 * Stores one total per pair of Document and PaymentType, holding an amount and a discount as long
 * values under a database-generated id. The two foreign fields share uniqueCombo, so the database
 * rejects a second row for the same document and payment type. Their foreignAutoRefresh setting
 * makes ORMLite load the referenced Document and PaymentType whenever a total is read.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "PaymentTypeTotal")
public class PaymentTypeTotal implements DbModel {
    private final static String ID = "ID";
    public final static String DOCUMENT_ID = "DOCUMENT_ID";
    public final static String PAYMENT_TYPE_ID = "PAYMENT_TYPE_ID";
    private final static String TOTAL_AMOUNT = "TOTAL_AMOUNT";
    private final static String TOTAL_DISCOUNT = "TOTAL_DISCOUNT";


    /**
     * Left at 0 on a new object; the database assigns the value when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Indexed for lookups by document, and unique only together with the payment type, so one
     * document can have several totals, one per payment type.
     */
    @DatabaseField(
            uniqueCombo = true,
            columnName = DOCUMENT_ID,
            foreign = true,
            index = true,
            foreignAutoRefresh = true)
    private Document document;
    @DatabaseField(
            uniqueCombo = true,
            columnName = PAYMENT_TYPE_ID,
            foreign = true,
            index = true,
            foreignAutoRefresh = true)
    private PaymentType paymentType;
    @DatabaseField(columnName = TOTAL_AMOUNT)
    private long totalAmount;

    @DatabaseField(columnName = TOTAL_DISCOUNT)
    private long totalDiscount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(long totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    @Override
    @NotNull
    public String getIdFieldName() {
        return ID;
    }


}
