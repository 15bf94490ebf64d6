/*
 * A persisted sales document tied by foreign keys to a shift, a user and a document type. It holds
 * two numbers and two dates (soft and hard), totals, upload flags, an error code and a comment.
 * Payment totals, tax totals and lines are child rows that ORMLite exposes through lazy foreign
 * collections, read via the iterator methods and hasLines. One constructor maps a server response
 * and marks the document as sent to back. The empty constructor is for ORMLite reads and for local
 * creation through setters. The collections are filled only on instances read through a DAO.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DocumentResponseDto;

@DatabaseTable(tableName = "Document")
public class Document implements DbModel {

    /**
     * Private column names are used only by the annotations in this class and cannot be referenced
     * by outside queries.
     */
    private static final String DOCUMENT_ID = "DOCUMENT_ID";
    public static final String SHIFT_ID = "SHIFT_ID";
    public static final String DOC_TYPE_ID = "DOC_TYPE_ID";
    public static final String DOC_NUM = "DOC_NUM";
    public static final String HARD_DOC_NUM = "HARD_DOC_NUM";
    public static final String DOC_DATE = "DOC_DATE";
    private static final String HARD_DOC_DATE = "HARD_DOC_DATE";
    private static final String SENT_TO_OPERATOR = "SENT_TO_OPERATOR";
    public static final String SENT_TO_BACK = "SENT_TO_BACK";
    public static final String TOTAL_AMOUNT = "TOTAL_AMOUNT";
    private static final String TOTAL_DISCOUNT = "TOTAL_DISCOUNT";
    private static final String RELATED_DOCUMENT_ID = "RELATED_DOCUMENT_ID";
    public static final String USER_ID = "USER_ID";
    public static final String CARD_PAYMENT_ID = "CARD_PAYMENT_ID";
    public static final String TAX_MODE = "TAX_MODE";
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String COMMENT = "COMMENT";
    public static final String IS_RECONCILE = "IS_RECONCILE";

    @DatabaseField(id = true, columnName = DOCUMENT_ID)
    private String id;

    @DatabaseField(foreign = true, columnName = SHIFT_ID)
    private Shift shift;

    @DatabaseField(foreign = true, columnName = USER_ID)
    private User user;

    @DatabaseField(foreign = true, columnName = DOC_TYPE_ID)
    private DocumentType documentType;

    /**
     * The number is stored as text, while getDocumentNum and setDocumentNum expose it as a long
     * and convert on each call.
     */
    @DatabaseField(columnName = DOC_NUM)
    private String documentNum;

    @DatabaseField(columnName = HARD_DOC_NUM)
    private String hardDocumentNum;

    /**
     * DATE_STRING stores the Date as formatted text rather than a number. The index supports
     * lookups and range queries on this column.
     */
    @DatabaseField(columnName = DOC_DATE, dataType = DataType.DATE_STRING, index = true)
    private Date docDate;

    @DatabaseField(columnName = HARD_DOC_DATE, dataType = DataType.DATE_STRING, index = true)
    private Date hardDocDate;

    /**
     * The default value applies to the database column. On the Java side a new instance's boolean
     * already starts false.
     */
    @DatabaseField(columnName = SENT_TO_OPERATOR, defaultValue = "false")
    private boolean sentToOperator;

    @DatabaseField(columnName = SENT_TO_BACK, defaultValue = "false")
    private boolean sentToBack;

    @DatabaseField(columnName = TOTAL_AMOUNT, index = true)
    private long totalAmount;

    @DatabaseField(columnName = TOTAL_DISCOUNT)
    private long totalDiscount;

    @DatabaseField(columnName = RELATED_DOCUMENT_ID)
    private String relatedDocumentId;

    /**
     * ORMLite fills this collection only when it loads the Document from the database, and it
     * loads the child rows lazily on iteration. On an instance built with either constructor the
     * field stays null.
     */
    @ForeignCollectionField
    private ForeignCollection<PaymentTypeTotal> paymentTypeTotals;

    @ForeignCollectionField
    private ForeignCollection<TaxTotal> taxTotals;

    @ForeignCollectionField
    private ForeignCollection<DocumentLine> documentLines;

    @DatabaseField(columnName = CARD_PAYMENT_ID)
    private String cardPaymentId;

    @DatabaseField(columnName = TAX_MODE)
    private String taxMode;

    /**
     * The column default "0" applies when the database supplies the value. A Document built in
     * Java starts with errorCode null until it is set.
     */
    @DatabaseField(columnName = ERROR_CODE, defaultValue = "0")
    private String errorCode;

    @DatabaseField(columnName = COMMENT)
    private String comment;

    /**
     * This flag has no getter or setter here, so only ORMLite reads and writes it.
     */
    @DatabaseField(columnName = IS_RECONCILE, defaultValue = "false")
    private boolean isReconcile;

    public Document() {
    }

    /**
     * Both dates come from new Date(long), so dto.softDate and dto.hardDate are treated as epoch
     * milliseconds; a value of 0 gives the epoch instant. Discount, payment data, tax mode, error
     * code and comment keep their defaults, and sentToBack is set true.
     */
    public Document(DocumentResponseDto dto, Shift shift, User user, DocumentType documentType) {
        this.id = dto.id;
        this.shift = shift;
        this.user = user;
        this.documentType = documentType;
        this.docDate = new Date(dto.softDate);
        this.hardDocDate = new Date(dto.hardDate);
        this.documentNum = dto.softNumber;
        this.hardDocumentNum = dto.hardNumber;
        this.totalAmount = dto.amount;
        sentToBack = true;
    }

    /**
     * Each iteration of a lazy collection opens a database cursor, which closes once the iterator
     * is exhausted. Stopping early leaves it open unless it is cast to ORMLite's closeable
     * iterator and closed.
     */
    public Iterator<PaymentTypeTotal> paymentsTotalIterator() {
        return paymentTypeTotals.iterator();
    }

    public Iterator<TaxTotal> taxTotalIterator() {
        return taxTotals.iterator();
    }

    public Iterator<DocumentLine> linesIterator() {
        return documentLines.iterator();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    /**
     * Parses the stored text on each call. For example, "0042" gives 42. Null or non-numeric text
     * throws NumberFormatException.
     */
    public long getDocumentNum() {
        return Long.valueOf(documentNum);
    }

    /**
     * Stores the decimal text of the value, so 42 becomes "42" and any earlier leading zeros are
     * gone.
     */
    public void setDocumentNum(long documentNum) {
        this.documentNum = String.valueOf(documentNum);
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public boolean isSentToOperator() {
        return sentToOperator;
    }

    public void setSentToOperator(boolean sentToOperator) {
        this.sentToOperator = sentToOperator;
    }

    public boolean isSentToBack() {
        return sentToBack;
    }

    public void setSentToBack(boolean sentToBack) {
        this.sentToBack = sentToBack;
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

    public String getRelatedDocumentId() {
        return relatedDocumentId;
    }

    public void setRelatedDocumentId(String relatedDocumentId) {
        this.relatedDocumentId = relatedDocumentId;
    }

    public String getHardDocumentNum() {
        return hardDocumentNum;
    }

    public void setHardDocumentNum(String hardDocumentNum) {
        this.hardDocumentNum = hardDocumentNum;
    }

    public Date getHardDocDate() {
        return hardDocDate;
    }

    public void setHardDocDate(Date hardDocDate) {
        this.hardDocDate = hardDocDate;
    }

    public String getCardPaymentId() {
        return cardPaymentId;
    }

    public void setCardPaymentId(String cardPaymentId) {
        this.cardPaymentId = cardPaymentId;
    }

    public String getTaxMode() {
        return taxMode;
    }

    public void setTaxMode(String taxMode) {
        this.taxMode = taxMode;
    }

    /**
     * On a lazy collection this check runs a query against the child table. Like the iterators, it
     * needs an instance loaded through a DAO.
     */
    public boolean hasLines() {

        return !documentLines.isEmpty();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public @NotNull String getIdFieldName() {
        return DOCUMENT_ID;
    }

    /**
     * Only the id is printed, which keeps the output short and avoids loading any related rows.
     */
    @Override
    public String toString() {
        return "Document{" +
                "id='" + id + '\'' +
                '}';
    }
}
