/*
 * ORMLite row linking a DiscountEntity to one item or category id, with a type string saying which
 * of the two it is. The discount is a foreign field stored as its id in the indexed DISCOUNT_ID
 * column. The row's own key is an int generated on insert, so inserting the same link twice yields
 * two rows.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

/**
 * Links a discount to a catalog item ("SKU") or a category ("CATEGORY") it applies to.
 */
@DatabaseTable(tableName = "DiscountItems")
public class DiscountItemEntity implements DbModel {

    public static final String DISCOUNT_ITEM_ID = "DISCOUNT_ITEM_ID";
    public static final String DISCOUNT_ID = "DISCOUNT_ID";
    public static final String ITEM_OR_CATEGORY_ID = "ITEM_OR_CATEGORY_ID";
    public static final String TYPE = "TYPE";

    @DatabaseField(generatedId = true, columnName = DISCOUNT_ITEM_ID)
    private int id;

    /**
     * Only the discount's id is stored, so the DiscountEntity passed to the constructor must
     * already have its id set.
     */
    @DatabaseField(foreign = true, index = true, columnName = DISCOUNT_ID)
    private DiscountEntity discount;

    @DatabaseField(columnName = ITEM_OR_CATEGORY_ID)
    private String itemOrCategoryId;

    /**
     * A plain string, so nothing here limits it to SKU or CATEGORY.
     */
    @DatabaseField(columnName = TYPE)
    private String type;

    /**
     * No-argument constructor that ORMLite needs to build the rows it reads.
     */
    public DiscountItemEntity() {
    }

    public DiscountItemEntity(DiscountEntity discount, String itemOrCategoryId, String type) {
        this.discount = discount;
        this.itemOrCategoryId = itemOrCategoryId;
        this.type = type;
    }

    public String getItemOrCategoryId() {
        return itemOrCategoryId;
    }

    public String getType() {
        return type;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return DISCOUNT_ITEM_ID;
    }
}
