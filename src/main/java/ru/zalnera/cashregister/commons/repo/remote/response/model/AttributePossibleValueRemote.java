/*
 * Immutable id and value pair for one allowed value of an attribute, as listed in AttributeRemote.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

public class AttributePossibleValueRemote implements Serializable {
    public final String id;
    public final String value;

    public AttributePossibleValueRemote(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
