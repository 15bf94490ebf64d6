package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

/**
 * Kind of a stored document. The seven rows are seeded by the first migration with fixed ids
 * (1 start shift ... 7 corrections), which code may compare against.
 */
@DatabaseTable(tableName = "DocumentType")
public class DocumentType implements DbModel {

    public static final String DOC_TYPE_ID = "DOC_TYPE_ID";
    public static final String DOC_TYPE_NAME = "DOC_TYPE_NAME";

    /**
     * Ids are text, so compare them as strings, for example "1", not as numbers.
     */
    @DatabaseField(id = true, columnName = DOC_TYPE_ID)
    private String id;

    @DatabaseField(columnName = DOC_TYPE_NAME)
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return DOC_TYPE_ID;
    }

    /**
     * A type read by name and the type a document refers to are equal when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DocumentType that = (DocumentType) o;
        // The name is ignored, so two types with the same id are equal even if their names differ.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Uses the id only, to match equals; a type with no id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The names stored in DOC_TYPE_NAME.
     */
    public enum Name {
        CASHREGISTER_START_SHIFT,
        RETAIL_RETURN,
        RETAIL_SALE,
        CASHBOX_REPLENISHMENT,
        CASHBOX_ENCASHMENT,
        CASHREGISTER_END_SHIFT,
        CORRECTIONS;

        /**
         * This is the constant's own name, so renaming a constant changes the text matched against
         * DOC_TYPE_NAME.
         */
        public String getTypeName() {
            return name();
        }
    }
}
