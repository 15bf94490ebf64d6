package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.CompanyTaxModeDto;

/**
 * Tax mode of the company from its start date on; there is no end date.
 */
@DatabaseTable(tableName = "CompanyTaxMode")
public class CompanyTaxMode implements DbModel {

    public static final String ID = "ID";
    public static final String START_DATE = "START_DATE";
    public static final String TAX_MODE = "TAX_MODE";

    @DatabaseField(id = true, columnName = ID)
    private String id;

    /**
     * This is a boxed Long, so a missing start date stays null instead of 0.
     */
    @DatabaseField(columnName = START_DATE)
    private Long startDate;

    /**
     * ORMLite stores the enum by its constant name by default.
     */
    @DatabaseField(columnName = TAX_MODE)
    private Item.TaxMode taxMode;

    public CompanyTaxMode() {
    }

    /**
     * A null tax mode in the DTO leaves the field null; an unknown name throws from valueOf.
     */
    public CompanyTaxMode(CompanyTaxModeDto dto) {
        id = dto.id;
        // The value is copied as given and may be null.
        startDate = dto.startDate;
        if (dto.taxMode != null) {
            taxMode = Item.TaxMode.valueOf(dto.taxMode);
        }
    }

    public Long getStartDate() {
        return startDate;
    }

    public Item.TaxMode getTaxMode() {
        return taxMode;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }
}
