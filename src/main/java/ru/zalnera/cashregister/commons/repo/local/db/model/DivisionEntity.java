/*
 * Maps one row of the Divisions table, whose only column is the division id, and reports that id
 * column's name through getIdFieldName.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountDivisionDto;

/**
 * A division some discount is limited to; discounts link to it through DiscountDivisionEntity.
 */
@DatabaseTable(tableName = "Divisions")
public class DivisionEntity implements DbModel {

    public static final String DIVISION_ID = "DIVISION_ID";

    @DatabaseField(id = true, columnName = DIVISION_ID)
    private String id;

    public DivisionEntity() {
    }

    /**
     * Only the id is copied from the DTO; nothing else of it is stored.
     */
    public DivisionEntity(DiscountDivisionDto dto) {
        id = dto.getId();
    }

    public String getId() {
        return id;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return DIVISION_ID;
    }
}
