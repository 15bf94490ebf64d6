package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

/**
 * A catalog element a discount applies to: type is "SKU" for an item or "CATEGORY" for a
 * category, and id is that item's or category's id.
 */
public class DiscountCatalogElementDto implements Serializable {

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    /**
     * This is the server's exact text. Nothing here limits it to "SKU" or "CATEGORY".
     */
    public String getType() {
        return type;
    }
}
