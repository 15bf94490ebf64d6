/*
 * Pairs a catalog item id with the percent that item receives within a set discount. It is built
 * either from an int percent or from a DiscountSetItemDetailEntity.
 */
package ru.zalnera.cashregister.commons.data.processor.payment.discount.model;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountSetItemDetailEntity;

public class DiscountSetItemDetail implements Serializable {

    private final double discountPercent;
    private final String itemId;

    /**
     * The int percent widens to double, so this path can only give whole percents.
     */
    public DiscountSetItemDetail(int discountPercent, String itemId) {
        this.discountPercent = discountPercent;
        this.itemId = itemId;
    }

    /**
     * The percent comes from the entity's receipt discount percent, and the id comes from its
     * catalog item, which must not be null.
     */
    public DiscountSetItemDetail(DiscountSetItemDetailEntity entity) {
        this.discountPercent = entity.getReceiptDiscountPercent();
        this.itemId = entity.getCatalogItem().getId();
    }

    public double getDiscountPercent() {
        return discountPercent;
    }

    public String getItemId() {
        return itemId;
    }
}
