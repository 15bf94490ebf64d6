/*
 * Stores the QR payment data attached to one PaymentTypeTotal, namely the QR type, a sale token
 * and a transaction id, under a generated ID. Reading a row also loads the linked
 * PaymentTypeTotal, and the database allows at most one QR row per total.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.YandexPayQrType;

@DatabaseTable(tableName = "PaymentQR")
public class PaymentQR implements DbModel {

    public static final String ID = "ID";
    public static final String PAYMENT_TYPE_TOTAL_ID = "PAYMENT_TYPE_TOTAL_ID";
    public static final String QR_TYPE = "QR_TYPE";

    /**
     * Queries must use these constant values, because the actual column names are not SALE_TOKEN
     * or TRANSACTION_ID.
     */
    public static final String SALE_TOKEN = "PAYMENT_SALE_TOKEN";
    public static final String TRANSACTION_ID = "PAYMENT_ID_TRANSACTION";

    @DatabaseField(generatedId = true, columnName = ID)
    private long id;

    /**
     * canBeNull rejects rows without a total, and unique allows one row per total.
     * foreignAutoRefresh makes ORMLite query the full PaymentTypeTotal when this row is read,
     * instead of filling in only its id.
     */
    @DatabaseField(
            foreign = true,
            columnName = PAYMENT_TYPE_TOTAL_ID,
            canBeNull = false,
            unique = true,
            foreignAutoRefresh = true
    )
    private PaymentTypeTotal paymentTypeTotal;

    /**
     * ENUM_STRING stores the constant name, so renaming a constant breaks reading existing rows.
     */
    @DatabaseField(columnName = QR_TYPE, dataType = DataType.ENUM_STRING)
    private YandexPayQrType qrType;

    @DatabaseField(columnName = SALE_TOKEN)
    private String saleToken;

    @DatabaseField(columnName = TRANSACTION_ID)
    private String transactionId;

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public PaymentTypeTotal getPaymentTypeTotal() {
        return paymentTypeTotal;
    }

    public void setPaymentTypeTotal(PaymentTypeTotal paymentTypeTotal) {
        this.paymentTypeTotal = paymentTypeTotal;
    }

    public YandexPayQrType getQrType() {
        return qrType;
    }

    public void setQrType(YandexPayQrType qrType) {
        this.qrType = qrType;
    }

    public String getSaleToken() {
        return saleToken;
    }

    public void setSaleToken(String saleToken) {
        this.saleToken = saleToken;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }
}
