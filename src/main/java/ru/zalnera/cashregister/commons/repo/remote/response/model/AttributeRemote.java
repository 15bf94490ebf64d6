/*
 * Read-only catalog attribute with id, name, a data type string taken from data_type, and its
 * allowed values as AttributePossibleValueRemote entries; the list is stored as passed in.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AttributeRemote implements Serializable {
    public final String id;
    public final String name;
    @SerializedName("data_type")
    public final String dataType;
    public final List<AttributePossibleValueRemote> values;

    public AttributeRemote(String id, String name, String dataType, List<AttributePossibleValueRemote> values) {
        this.id = id;
        this.name = name;
        this.dataType = dataType;
        this.values = values;
    }
}
