/*
 * Wraps a division id and matches it by exact string equality. A null current id gives false,
 * while a null stored id makes isApplicableFor throw NullPointerException.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.model;

import java.io.Serializable;

public class DiscountDivision implements Serializable {

    private final String id;

    public DiscountDivision(String id) {
        this.id = id;
    }

    public boolean isApplicableFor(String currentDivisionId) {
        return id.equals(currentDivisionId);
    }

    public String getId() {
        return id;
    }
}
