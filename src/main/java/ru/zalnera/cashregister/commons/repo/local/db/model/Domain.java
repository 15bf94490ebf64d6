/*
 * Maps the Domain table: a long key and a name, both filled through setters before the row is
 * written, with ID reported as the key column.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

/**
 * The account domain the till is registered in; registration keeps a single row with id 1.
 */
@DatabaseTable(tableName = "Domain")
public class Domain implements DbModel {

    public static final String ID = "ID";
    public static final String NAME = "NAME";

    /**
     * The key is not generated: it is whatever setId gave, or 0 if setId was never called.
     */
    @DatabaseField(id = true, columnName = ID)
    private long id;

    @DatabaseField(columnName = NAME)
    private String name;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }
}
