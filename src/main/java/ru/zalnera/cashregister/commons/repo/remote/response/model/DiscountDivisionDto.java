package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

/**
 * A division a discount is valid in.
 */
public class DiscountDivisionDto implements Serializable {

    private String id;
    private String name;

    /**
     * id and name read as null when they are absent from the reply.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
