/*
 * A database row that ties one catalog item to a discount and records a receipt discount percent
 * for that pairing. It is built either from a server DTO, together with an item and discount the
 * caller has already resolved, or by the empty constructor when ORMLite reads a row. The two
 * object references are stored as foreign keys, so only the referenced rows' ids live in this
 * table.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountSetItemDetailDto;

@DatabaseTable(tableName = "DiscountSetItemDetails")
public class DiscountSetItemDetailEntity implements DbModel {

    /**
     * Column names are public constants so that queries can name columns with the same strings the
     * annotations use.
     */
    public static final String DISCOUNT_SET_ITEM_DETAIL_ID = "DISCOUNT_SET_ITEM_DETAIL_ID";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String UPDATE_DATE = "UPDATE_DATE";
    public static final String RECEIPT_DISCOUNT_PERCENT = "RECEIPT_DISCOUNT_PERCENT";
    public static final String CATALOG_ITEM = "CATALOG_ITEM";
    public static final String DISCOUNT_ID = "DISCOUNT_ID";

    /**
     * The primary key is copied from the DTO rather than generated, so two entities built from the
     * same DTO address the same row.
     */
    @DatabaseField(id = true, columnName = DISCOUNT_SET_ITEM_DETAIL_ID)
    private String id;
    @DatabaseField(columnName = CREATE_DATE)
    private long createDate;
    @DatabaseField(columnName = UPDATE_DATE)
    private long updateDate;
    @DatabaseField(columnName = RECEIPT_DISCOUNT_PERCENT)
    private double receiptDiscountPercent;
    /**
     * Only the item's id is stored here, and the index speeds up finding details by item. Without
     * auto-refresh, a loaded Item has just its id filled until it is refreshed.
     */
    @DatabaseField(foreign = true, columnName = CATALOG_ITEM, index = true)
    private Item catalogItem;
    @DatabaseField(foreign = true, columnName = DISCOUNT_ID)
    private DiscountEntity discount;

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows.
     */
    @SuppressWarnings("unused")
    public DiscountSetItemDetailEntity() {
    }

    /**
     * Scalar fields are copied from the DTO, and no lookup happens here. Whatever item and
     * discount the caller passes, null included, is stored as given. A null dto throws
     * NullPointerException.
     */
    public DiscountSetItemDetailEntity(DiscountSetItemDetailDto dto, Item catalogItem, DiscountEntity discount) {
        id = dto.getId();
        createDate = dto.getCreateDate();
        updateDate = dto.getUpdateDate();
        receiptDiscountPercent = dto.getReceiptDiscountPercent();
        this.catalogItem = catalogItem;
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

    public Item getCatalogItem() {
        return catalogItem;
    }

    public void setCatalogItem(Item catalogItem) {
        this.catalogItem = catalogItem;
    }

    public DiscountEntity getDiscount() {
        return discount;
    }

    public void setDiscount(DiscountEntity discount) {
        this.discount = discount;
    }

    /**
     * Gives generic DbModel code the primary key column name, which is the same constant the id
     * annotation uses.
     */
    @Override
    public @NotNull String getIdFieldName() {
        return DISCOUNT_SET_ITEM_DETAIL_ID;
    }

}
