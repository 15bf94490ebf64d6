package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

/**
 * A unit of measure; also read from the server's JSON as is (keys "id" and "symbol").
 */
@DatabaseTable(tableName = "Uom")
public class Uom implements DbModel {

    public static final String UOM_ID = "UOM_ID";
    public static final String UOM_SYMBOL = "UOM_SYMBOL";

    @DatabaseField(id = true, columnName = UOM_ID)
    private String id;

    @DatabaseField(columnName = UOM_SYMBOL)
    private String symbol;

    public String getId() {
        return id;
    }

    public String getSymbol() {
        return symbol;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return UOM_ID;
    }
}
