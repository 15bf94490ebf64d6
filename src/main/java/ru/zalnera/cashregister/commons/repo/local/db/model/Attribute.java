/*
 * ORMLite table Attribute keyed by the server's string id, with name and data type strings. equals
 * and hashCode look only at the id, so two objects match in sets and maps even when their other
 * fields differ. A null id equals only another null id and hashes to 0.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

/**
 * A catalog attribute from the server; DICTIONARY attributes have their values in
 * {@link AttributePossibleValue}.
 */
@DatabaseTable(tableName = "Attribute")
public class Attribute implements DbModel {

    /**
     * Column name constants for building queries. ATTRIBUTE_ID is also the column name
     * AttributePossibleValue uses for its foreign key.
     */
    public static final String ATTRIBUTE_ID = "ATTRIBUTE_ID";
    public static final String NAME = "NAME";
    public static final String DATA_TYPE = "DATA_TYPE";

    /**
     * With id = true the key comes from the server and must be set before insert; ORMLite does not
     * generate it.
     */
    @DatabaseField(id = true, columnName = ATTRIBUTE_ID)
    private String id;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = DATA_TYPE)
    private String dataType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ATTRIBUTE_ID;
    }

    /**
     * Rows read by different queries are equal when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Attribute attribute = (Attribute) o;
        return id != null ? id.equals(attribute.id) : attribute.id == null;
    }

    @Override
    public int hashCode() {
        // Based on the same id as equals, so equal objects hash alike.
        return id != null ? id.hashCode() : 0;
    }
}
