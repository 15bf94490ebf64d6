/*
 * A tax mode override record whose optional start and end bounds are epoch-style Long values and
 * whose mode is an Item.TaxMode enum. The DTO constructor copies the public DTO fields directly
 * and converts the mode text only when it is present. The no-argument constructor serves ORMLite
 * reads.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DivisionTaxModeDto;

@DatabaseTable(tableName = "DivisionTaxMode")
public class DivisionTaxMode implements DbModel {

    public static final String ID = "ID";
    public static final String START_DATE = "START_DATE";
    public static final String END_DATE = "END_DATE";
    public static final String SPECIAL_TAX_MODE = "SPECIAL_TAX_MODE";

    @DatabaseField(id = true, columnName = ID)
    private String id;
    /**
     * Boxed Long lets a missing bound persist as NULL, kept apart from a real value of 0.
     */
    @DatabaseField(columnName = START_DATE)
    private Long startDate;
    @DatabaseField(columnName = END_DATE)
    private Long endDate;
    /**
     * The enum is persisted by constant name, so it shares Item.TaxMode's naming with every other
     * table that stores that enum.
     */
    @DatabaseField(columnName = SPECIAL_TAX_MODE)
    private Item.TaxMode specialTaxMode;

    public DivisionTaxMode() {
    }

    /**
     * A null specialTaxMode leaves the field null. A non-null value must exactly match an
     * Item.TaxMode constant name, or valueOf throws IllegalArgumentException.
     */
    public DivisionTaxMode(DivisionTaxModeDto dto) {
        id = dto.id;
        startDate = dto.startDate;
        endDate = dto.endDate;
        if (dto.specialTaxMode != null) {
            specialTaxMode = Item.TaxMode.valueOf(dto.specialTaxMode);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getStartDate() {

        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Item.TaxMode getSpecialTaxMode() {
        return specialTaxMode;
    }

    public void setSpecialTaxMode(Item.TaxMode specialTaxMode) {
        this.specialTaxMode = specialTaxMode;
    }

    /**
     * Returns the primary key column name, the same constant used on the id annotation.
     */
    @Override
    public @NotNull String getIdFieldName() {
        return ID;
    }

}
