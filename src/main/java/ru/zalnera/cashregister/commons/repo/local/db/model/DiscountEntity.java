package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountDto;

/**
 * A retail discount from the server. Its set items, calculation units and time windows are rows
 * of their own tables that point back here by DISCOUNT_ID, and are loaded with the discount.
 */
@DatabaseTable(tableName = "Discounts")
public class DiscountEntity implements DbModel {

    public static final String DISCOUNT_ID = "DISCOUNT_ID";
    public static final String NAME = "NAME";
    public static final String TYPE = "TYPE";
    public static final String START_DATE = "START_DATE";
    public static final String FINISH_DATE = "FINISH_DATE";
    public static final String IS_REGULAR = "IS_REGULAR";

    @DatabaseField(id = true, columnName = DISCOUNT_ID)
    private String id;

    @DatabaseField(columnName = NAME)
    private String name;

    /**
     * This is stored by constant name, so renaming or removing a constant leaves existing rows
     * whose type can no longer be mapped back.
     */
    @DatabaseField(columnName = TYPE)
    private DiscountType type;

    @DatabaseField(columnName = START_DATE)
    private long startDate;

    /**
     * Epoch milliseconds as sent; DiscountFactory reads 0 or less, DiscountController -1, as no
     * finish date.
     */
    @DatabaseField(columnName = FINISH_DATE)
    private long finishDate;

    @DatabaseField(columnName = IS_REGULAR)
    private boolean regular;

    /**
     * With eager = true, all three collections are read together with the discount, each by a
     * query of its own for every discount loaded.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<DiscountSetItemDetailEntity> discountSetItems;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<DiscountCalculationDetailEntity> units;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<DiscountTimeDetailEntity> times;

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows.
     */
    public DiscountEntity() {
    }

    /**
     * Only the discount's own fields are copied; its detail rows are built from the same DTO by
     * the receiver.
     */
    public DiscountEntity(DiscountDto dto) {
        id = dto.getId();
        name = dto.getName();
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null, so a DTO with a discount kind not listed below fails here.
        type = DiscountType.valueOf(dto.getType());
        startDate = dto.getStartDate();
        finishDate = dto.getFinishDate();
        regular = dto.isRegular();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DiscountType getType() {
        return type;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getFinishDate() {
        return finishDate;
    }

    public boolean isRegular() {
        return regular;
    }

    public ForeignCollection<DiscountSetItemDetailEntity> getDiscountSetItems() {
        return discountSetItems;
    }

    public ForeignCollection<DiscountCalculationDetailEntity> getUnits() {
        return units;
    }

    public ForeignCollection<DiscountTimeDetailEntity> getTimes() {
        return times;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return DISCOUNT_ID;
    }

    /**
     * Stored by name; the same kinds as {@code Discount.Type}.
     */
    public enum DiscountType {
        PROC_FOR_EACH_NTH_UNIT_IN_ONE_LINE,
        PROC_OF_CASH_RECEIPT_AMOUNT,
        CASHIER_DECIDES,
        CASHIER_DECIDES_ON_PROC,
        PROC_FOR_EACH_NTH_UNIT_IN_CASH_RECEIPT,
        PROC_FOR_UNIT_FROM_SET,
        FIXED_AMOUNT,
        CASHIER_DECIDES_AMOUNT_FOR_SEL_ITEMS
    }
}
