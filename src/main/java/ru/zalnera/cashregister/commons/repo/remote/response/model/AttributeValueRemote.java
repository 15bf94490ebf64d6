package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The value of one attribute of an item or SKU. For a dictionary attribute value is the id of
 * the possible value, otherwise the value itself.
 */
public class AttributeValueRemote implements Serializable {
    public final String id;
    @SerializedName("attribute_id")
    public final String attributeId;
    public final String value;

    /**
     * Gson sets these final fields by reflection and does not call this constructor.
     */
    public AttributeValueRemote(String id, String attributeId, String value) {
        this.id = id;
        this.attributeId = attributeId;
        this.value = value;
    }
}
