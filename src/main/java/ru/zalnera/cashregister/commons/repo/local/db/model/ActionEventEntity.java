package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * One user activity event (see {@link ActionEvent}) with its time in epoch milliseconds.
 */
@DatabaseTable(tableName = "ActionEventEntity")
public class ActionEventEntity implements DbModel {

    public static final String ID = "ID";
    public static final String ACTION = "ACTION";
    /**
     * The DATE column holds epoch milliseconds, and it is 0 if setDate was never called.
     */
    public static final String DATE = "DATE";

    /**
     * A new event gets a random id, so each saved event is a row of its own.
     */
    @DatabaseField(id = true, columnName = ID)
    private String id = UUID.randomUUID().toString();

    /**
     * The action is stored as plain text with no index, so a query by action scans the whole
     * table.
     */
    @DatabaseField(columnName = ACTION)
    private String action;

    @DatabaseField(columnName = DATE)
    private long date;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }
}
