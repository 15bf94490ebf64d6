/*
 * ORMLite row for one value of an attribute, keyed by the server's id. It holds a foreign
 * reference to its Attribute, stored as that Attribute's id in the ATTRIBUTE_ID column, plus the
 * value text and a sequence number. attribute and seqNum have setters only, so they are written
 * through this class and read back only through their columns. Equality and hashing use the id
 * alone, the same way as in Attribute.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

/**
 * One value of a DICTIONARY attribute; seqNum keeps the server's order within the attribute.
 */
@DatabaseTable(tableName = "AttributePossibleValue")
public class AttributePossibleValue implements DbModel {

    public static final String ATTRIBUTE_POSSIBLE_VAL_ID = "ATTRIBUTE_POSSIBLE_VAL_ID";
    public static final String ATTRIBUTE_ID = "ATTRIBUTE_ID";
    public static final String VALUE = "VALUE";
    public static final String SEQ_NUM = "SEQ_NUM";

    /**
     * Server-assigned key that must be set before create, since id = true generates nothing.
     */
    @DatabaseField(id = true, columnName = ATTRIBUTE_POSSIBLE_VAL_ID)
    private String id;

    /**
     * ORMLite stores only the referenced Attribute's id here. Without foreignAutoRefresh, a row
     * read back holds an Attribute with just its id set. The index speeds up looking up all the
     * values of one attribute.
     */
    @DatabaseField(foreign = true, index = true, columnName = ATTRIBUTE_ID)
    private Attribute attribute;

    @DatabaseField(columnName = VALUE)
    private String value;

    @DatabaseField(columnName = SEQ_NUM)
    private int seqNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ATTRIBUTE_POSSIBLE_VAL_ID;
    }

    /**
     * Rows read by different queries are equal when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttributePossibleValue that = (AttributePossibleValue) o;
        // A null id equals only another null id.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
