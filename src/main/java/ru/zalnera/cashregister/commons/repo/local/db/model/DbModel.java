package ru.zalnera.cashregister.commons.repo.local.db.model;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Serializable, so model objects can be passed between components.
 */
public interface DbModel extends Serializable {
    /**
     * Get a name of an database table column which serves as a primary key ({@linkplain
     * com.j256.ormlite.field.DatabaseField#id() ID column})
     *
     * @return String name of a primary key column.
     */
    @NotNull
    String getIdFieldName();
}
