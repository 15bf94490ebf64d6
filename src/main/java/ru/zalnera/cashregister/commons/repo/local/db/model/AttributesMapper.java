/*
 * ORMLite row that pairs a role string with a server attribute id in SERVER_ID and a name. The
 * role is held in the field type but stored in the indexed ATTRIBUTE_ID column. The key is a long
 * generated by the database, so saving the same role twice makes two rows.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which server attribute plays an alcohol role: the ATTRIBUTE_ID column holds the role
 * (ALCO_ATTRIBUTE, EGAIS_ATTRIBUTE, ALCO_PERCENTAGE_ATTRIBUTE, ALCO_TYPE_ATTRIBUTE) and SERVER_ID
 * the attribute's id.
 */
@DatabaseTable(tableName = "AttributesMapper")
public class AttributesMapper implements DbModel {

    public static final String ID = "ID";
    public static final String ATTRIBUTE_ID = "ATTRIBUTE_ID";
    public static final String NAME = "NAME";
    public static final String SERVER_ID = "SERVER_ID";

    /**
     * With generatedId = true the database assigns the key on insert and ORMLite writes it back
     * into this field; it stays 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    private long id;

    /**
     * The field name and the column name differ, so queries that filter by role must name the
     * ATTRIBUTE_ID column, not type.
     */
    @DatabaseField(columnName = ATTRIBUTE_ID, index = true)
    private String type;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = SERVER_ID)
    private String serverId;

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns the column name ID, the one the generated key uses.
     */
    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }
}
