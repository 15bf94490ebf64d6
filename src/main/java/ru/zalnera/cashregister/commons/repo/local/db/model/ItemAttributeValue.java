/*
 * Maps the ItemAttributeValue table, linking one catalog item and one attribute to a text value. A
 * row is built from a remote attribute value plus the Attribute and Item objects, whose ids fill
 * the two foreign key columns.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.AttributeValueRemote;

/**
 * One attribute value of a catalog item, kept as the text the server sends.
 */
@DatabaseTable(tableName = "ItemAttributeValue")
public class ItemAttributeValue implements DbModel {

    public static final String ID = "ID";
    public static final String SERVER_ID = "SERVER_ID";
    public static final String ATTRIBUTE_ID = "ATTRIBUTE_ID";
    public static final String ITEM = "ITEM";
    public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";

    /**
     * Generated by the database on insert, so it is 0 on a row not yet saved; the server's own id
     * is kept apart in SERVER_ID.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    private int id;

    @DatabaseField(columnName = SERVER_ID)
    private String serverId;

    /**
     * Indexed, as is ITEM, for queries filtered by attribute or by item.
     */
    @DatabaseField(foreign = true, index = true, columnName = ATTRIBUTE_ID)
    private Attribute attribute;

    /**
     * Not auto-refreshed, so a loaded row holds only the item's id.
     */
    @DatabaseField(foreign = true, index = true, columnName = ITEM)
    private Item item;

    @DatabaseField(columnName = ATTRIBUTE_VALUE)
    private String value;

    public ItemAttributeValue() {
    }

    /**
     * Pass an attribute and an item that are already stored, because only their ids are written to
     * this row.
     */
    public ItemAttributeValue(AttributeValueRemote remoteAttr, Attribute attribute, Item item) {
        this.serverId = remoteAttr.id;
        this.value = remoteAttr.value;
        this.attribute = attribute;
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public String getValue() {
        return value;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }
}
