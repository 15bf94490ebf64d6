/*
 * Each link row stores the two ids as plain strings, not foreign objects. Its own integer key is
 * generated by the database on insert.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;

import org.jetbrains.annotations.NotNull;

/**
 * Auxiliary entity to store many-to-many relation between divisions and discounts.
 */
public class DiscountDivisionEntity implements DbModel {
    public static final String DISCOUNT_DIVISION_ID = "DISCOUNT_DIVISION_ID";
    public static final String DISCOUNT_ID = "DISCOUNT_ID";
    public static final String DIVISION_ID = "DIVISION_ID";

    /**
     * The database assigns this key on insert, so it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true, columnName = DISCOUNT_DIVISION_ID)
    private int id;

    @DatabaseField(columnName = DISCOUNT_ID)
    private String discountId;

    @DatabaseField(columnName = DIVISION_ID)
    private String divisionId;

    public DiscountDivisionEntity() {
    }

    /**
     * Copies only the two ids, so null arguments throw NullPointerException, and later changes to
     * either entity do not reach this row.
     */
    public DiscountDivisionEntity(DiscountEntity discount, DivisionEntity division) {
        discountId = discount.getId();
        divisionId = division.getId();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(String divisionId) {
        this.divisionId = divisionId;
    }

    @Override
    @NotNull
    public String getIdFieldName() {
        // Reports the generated key column, unlike most models, whose keys come from the caller.
        return DISCOUNT_DIVISION_ID;
    }
}
