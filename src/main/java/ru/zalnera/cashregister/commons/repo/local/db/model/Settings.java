/*
 * Maps the Settings table: a string key, a parameter name and its value, all set through setters.
 * SettingsType supplies the key (its order) and the name (its type), so each known setting gets
 * its own row.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

/**
 * A setting received from the server, one row per {@link SettingsType}.
 */
@DatabaseTable(tableName = "Settings")
public class Settings implements DbModel {

    public static final String ID = "ID";
    public static final String PARAM_NAME = "PARAM_NAME";
    public static final String PARAM_VALUE = "PARAM_VALUE";

    /**
     * The key is assigned, not generated, so saving with an id that already exists addresses the
     * row already stored for that setting.
     */
    @DatabaseField(id = true, columnName = ID)
    private String id;

    @DatabaseField(columnName = PARAM_NAME)
    private String paramName;

    @DatabaseField(columnName = PARAM_VALUE)
    private String paramValue;

    public void setId(String id) {
        this.id = id;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }
}
