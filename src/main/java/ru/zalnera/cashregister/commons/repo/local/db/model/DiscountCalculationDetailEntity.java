/*
 * ORMLite maps rows of the discount calculation details table, each linked to its owning discount
 * through the DISCOUNT_ID foreign column. The usual path is to build an entity from a remote DTO
 * together with the already-known DiscountEntity and then save it. ORMLite uses the empty
 * constructor when it reads rows back. The column constants are public so queries can name columns
 * without repeating literals. Money amounts and dates are kept as longs, and only the discount
 * percent is a double.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountCalculationDetailDto;

/**
 * A local database model for rows from <tt>DiscountCalculationDetails</tt> table.
 */
@DatabaseTable(tableName = "DiscountCalculationDetails")
public class DiscountCalculationDetailEntity implements DbModel {
    public static final String DISCOUNT_CALCULATION_DETAIL_ID = "DISCOUNT_CALCULATION_DETAIL_ID";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String UPDATE_DATE = "UPDATE_DATE";
    public static final String RECEIPT_DISCOUNT_PERCENT = "RECEIPT_DISCOUNT_PERCENT";
    public static final String RECEIPT_AMOUNT = "RECEIPT_AMOUNT";
    public static final String FIXED_AMOUNT = "FIXED_AMOUNT";
    public static final String MAX_DISCOUNT_AMOUNT = "MAX_DISCOUNT_AMOUNT";
    public static final String UNIT_SEQ_NUM = "UNIT_SEQ_NUM";
    public static final String DISCOUNT_ID = "DISCOUNT_ID";

    /**
     * The key comes from the DTO and is not generated, so saving two details that carry the same
     * DTO id targets the same row.
     */
    @DatabaseField(id = true, columnName = DISCOUNT_CALCULATION_DETAIL_ID)
    private String id;

    @DatabaseField(columnName = CREATE_DATE)
    private long createDate;

    @DatabaseField(columnName = UPDATE_DATE)
    private long updateDate;

    /**
     * This is the only floating-point value, and every amount below is a whole long.
     */
    @DatabaseField(columnName = RECEIPT_DISCOUNT_PERCENT)
    private double receiptDiscountPercent;

    @DatabaseField(columnName = RECEIPT_AMOUNT)
    private long receiptAmount;

    @DatabaseField(columnName = FIXED_AMOUNT)
    private long fixedAmount;

    @DatabaseField(columnName = MAX_DISCOUNT_AMOUNT)
    private long maxDiscountAmount;

    @DatabaseField(columnName = UNIT_SEQ_NUM)
    private long unitSeqNum;

    /**
     * Only the discount's id is written to DISCOUNT_ID. When a row is read, ORMLite's default is a
     * DiscountEntity with just its id set.
     */
    @DatabaseField(foreign = true, columnName = DISCOUNT_ID)
    private DiscountEntity discount;

    /**
     * ORMLite needs this no-argument constructor to create instances when reading rows.
     */
    public DiscountCalculationDetailEntity() {
    }

    /**
     * Create an instance using supplied values.
     *
     * @param dto      a {@linkplain DiscountCalculationDetailDto DTO model} to get settings from.
     * @param discount a {@linkplain DiscountEntity discount} that this detail belongs to.
     */
    public DiscountCalculationDetailEntity(DiscountCalculationDetailDto dto, DiscountEntity discount) {
        // Every field is copied from the DTO, so a null dto throws NullPointerException here. A
        // null discount leaves DISCOUNT_ID empty when saved.
        this.id = dto.getId();
        this.createDate = dto.getCreateDate();
        this.updateDate = dto.getUpdateDate();
        this.fixedAmount = dto.getFixedAmount();
        this.maxDiscountAmount = dto.getMaxDiscountAmount();
        this.receiptAmount = dto.getReceiptAmount();
        this.receiptDiscountPercent = dto.getReceiptDiscountPercent();
        this.unitSeqNum = dto.getUnitSeqNum();
        this.discount = discount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public double getReceiptDiscountPercent() {
        return receiptDiscountPercent;
    }

    public void setReceiptDiscountPercent(double receiptDiscountPercent) {
        this.receiptDiscountPercent = receiptDiscountPercent;
    }

    public long getReceiptAmount() {
        return receiptAmount;
    }

    public void setReceiptAmount(long receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public long getFixedAmount() {
        return fixedAmount;
    }

    public void setFixedAmount(long fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public long getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(long maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public long getUnitSeqNum() {
        return unitSeqNum;
    }

    public void setUnitSeqNum(long unitSeqNum) {
        this.unitSeqNum = unitSeqNum;
    }

    /**
     * For a row read from the database, this holds the foreign object that ORMLite builds, with
     * only its id filled unless it is refreshed.
     */
    public DiscountEntity getDiscount() {
        return discount;
    }

    public void setDiscount(DiscountEntity discount) {
        this.discount = discount;
    }

    /**
     * Returns the caller-supplied key column named in the id annotation above.
     */
    @Override
    @NotNull
    public String getIdFieldName() {
        return DISCOUNT_CALCULATION_DETAIL_ID;
    }
}
