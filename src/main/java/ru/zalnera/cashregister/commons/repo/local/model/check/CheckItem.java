/*
 * Holds one check position: the catalog item, SKU and VAT tax it refers to, a price stored as
 * whole hundredths, a BigDecimal quantity, EGAIS alcohol and marking data, settlement and item
 * types, and the discounts applied to it. Instances come either from the no-arg constructor plus
 * setters or from the nested Builder. copy() produces a duplicate with rebuilt item, SKU and tax
 * and its own discount list. Sums are not stored but computed on demand from quantity and price,
 * and getDiscountSum totals the attached CheckItemDiscount list. equals and hashCode look only at
 * identity-like fields, so quantity, price and discounts do not affect equality.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.zalnera.cashregister.commons.kkt.model.MarkPriceRule;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;

// POJO-класс содержащий информацию о позиции чека
public class CheckItem implements Serializable {
    /**
     * Default upper bound for maxQuantity in both the class and the Builder; nothing in this class
     * checks quantity against it.
     */
    public static final BigDecimal DEFAULT_QNT_MAX_VALUE = new BigDecimal(10_000_000);

    private Item item;
    private Sku sku;
    private Tax vatTax;
    /**
     * basePrice is the value used by equals, hashCode and CheckItemDC pricing, while price is what
     * getSum and the ruble getters use.
     */
    private long basePrice;
    /**
     * Held as an integer count of hundredths: getPriceInRubles reads 12345 as 123.45.
     */
    private long price;
    private String uomSymbol;
    private String name;
    /**
     * Left null by the no-arg constructor and by a Builder without withQuantity; getSum and
     * getSumInRubles then throw NullPointerException.
     */
    private BigDecimal quantity;
    private BigDecimal maxQuantity = DEFAULT_QNT_MAX_VALUE;
    /**
     * Any non-null value, even an empty string, makes isEgaisItem true.
     */
    private String alcoBarcode;
    private long alcoVolume;
    private boolean isEnable = true;
    private String markingType;
    /**
     * Takes part in equals, and marks the item for isMarkedItem only when non-null and non-empty.
     */
    private String markingCode;
    private boolean isMarkingAccepted;
    private MarkPriceRule markPriceRule;
    private CashRegisterSettlementsType settlementsType;
    private CashRegisterItemType itemType;
    /**
     * Starts as an empty mutable list; setDiscounts replaces it with the caller's list itself, so
     * later addDiscount calls write into that list.
     */
    private List<CheckItemDiscount> discounts = new ArrayList<>();
    private long lastUpdate;
    private long createdAt;
    private int measurementUnit;
    private String industryProperties;

    /**
     * The no-arg constructor stamps createdAt and lastUpdate with the current time and defaults to
     * GOODS with FULL_SETTLEMENT. The Builder path takes both timestamps from the builder and never
     * sets discounts beyond the initializer.
     */
    public CheckItem() {
        // Each timestamp makes its own currentTimeMillis call, so the two values can differ
        // slightly.
        this.createdAt = System.currentTimeMillis();
        this.lastUpdate = System.currentTimeMillis();
        itemType = CashRegisterItemType.GOODS;
        settlementsType = CashRegisterSettlementsType.FULL_SETTLEMENT;
    }

    /**
     * Builder fields isDiscountAccepted, discountPercent and sum are not copied, so whatever is
     * passed for them has no effect on the built item.
     */
    private CheckItem(Builder builder) {
        this.item = builder.item;
        this.sku = builder.sku;
        this.vatTax = builder.vatTax;
        this.basePrice = builder.basePrice;
        this.price = builder.price;
        this.uomSymbol = builder.uomSymbol;
        this.name = builder.name;
        this.quantity = builder.quantity;
        this.maxQuantity = builder.maxQuantity;
        this.alcoBarcode = builder.alcoBarcode;
        this.alcoVolume = builder.alcoVolume;
        this.isEnable = builder.isEnable;
        this.markingType = builder.markingType;
        this.markingCode = builder.markingBarcode;
        this.isMarkingAccepted = builder.isMarkingAccepted;
        this.markPriceRule = builder.markPriceRule;
        this.settlementsType = builder.settlementsType;
        this.itemType = builder.itemType;
        this.measurementUnit = builder.measurementUnit;
        this.lastUpdate = builder.lastUpdate;
        this.createdAt = builder.createdAt;
    }

    /**
     * item, sku and vatTax are rebuilt through their copy constructors, so all three must be
     * non-null here. The discounts list is copied, so addDiscount on either object does not affect
     * the other.
     */
    public CheckItem copy() {
        // Starting from the no-arg constructor means its fresh timestamps are overwritten below
        // with the source values.
        CheckItem checkItem = new CheckItem();
        checkItem.item = new Item(this.item);
        checkItem.sku = new Sku(this.sku);
        checkItem.vatTax = new Tax(this.vatTax);
        checkItem.basePrice = this.basePrice;
        checkItem.price = this.price;
        checkItem.uomSymbol = this.uomSymbol;
        checkItem.name = this.name;
        checkItem.quantity = this.quantity;
        checkItem.maxQuantity = this.maxQuantity;
        checkItem.alcoBarcode = this.alcoBarcode;
        checkItem.alcoVolume = this.alcoVolume;
        checkItem.isEnable = this.isEnable;
        checkItem.lastUpdate = this.lastUpdate;
        checkItem.createdAt = this.createdAt;
        checkItem.markingType = this.markingType;
        checkItem.markingCode = this.markingCode;
        checkItem.isMarkingAccepted = this.isMarkingAccepted;
        checkItem.markPriceRule = this.markPriceRule;
        checkItem.discounts = new ArrayList<>(this.discounts);
        checkItem.settlementsType = this.settlementsType;
        checkItem.itemType = this.itemType;
        checkItem.measurementUnit = this.measurementUnit;
        // industryProperties is carried over here even though the Builder path cannot set it.
        checkItem.industryProperties = this.industryProperties;
        return checkItem;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public void setVatTax(Tax vatTax) {
        this.vatTax = vatTax;
    }

    public void setBasePrice(long basePrice) {
        this.basePrice = basePrice;
    }

    public long getBasePrice() {
        return basePrice;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setUomSymbol(String uomSymbol) {
        this.uomSymbol = uomSymbol;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlcoBarcode(String alcoBarcode) {
        this.alcoBarcode = alcoBarcode;
    }

    public void setAlcoVolume(long alcoVolume) {
        this.alcoVolume = alcoVolume;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setMaxQuantity(BigDecimal maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Item getItem() {
        return item;
    }
    public String getAlcoBarcode() {
        return alcoBarcode;
    }
    public long getAlcoVolume() {
        return alcoVolume;
    }
    public Sku getSku() {
        return sku;
    }
    public long getPrice() {
        return price;
    }

    public long getSum() {
        // Multiplies the fractional quantity by the price in hundredths and rounds half up to a
        // whole hundredth: quantity 1.5 at price 199 gives 298.5, returned as 299.
        return quantity.multiply(BigDecimal.valueOf(price)).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    public BigDecimal getSumInRubles() {
        // The same product kept in rubles at two decimals: 1.5 × 1.99 = 2.985, rounded half up to
        // 2.99.
        return quantity.multiply(getPriceInRubles()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getPriceInRubles() {
        // Rescales without rounding, because the long becomes the unscaled value at scale 2, so 5
        // becomes 0.05.
        return BigDecimal.valueOf(price, 2);
    }

    public String getUomSymbol() {
        return uomSymbol;
    }
    public String getName() {
        return name;
    }
    public BigDecimal getQuantity() {
        return quantity;
    }
    public BigDecimal getMaxQuantity() {
        return maxQuantity;
    }
    public String getItemId() {
        // Returns null when no Item is attached instead of throwing.
        return item != null ? item.getId() : null;
    }
    public boolean isEnable() {
        return isEnable;
    }
    public long getLastUpdate() {
        return lastUpdate;
    }
    public long getCreatedAt() {
        return createdAt;
    }
    public Tax getVatTax() {
        return vatTax;
    }

    public boolean isEgaisItem(){
        return this.getAlcoBarcode() != null;
    }

    public boolean canChangeQuantity() {
        // Quantity can change only when the item has no alcohol barcode at all and no non-empty
        // marking code.
        return !isEgaisItem() && !isMarkedItem();
    }

    private boolean isMarkedItem() {
        // An empty marking code counts as no marking, whereas an empty alcohol barcode still
        // counts as EGAIS in isEgaisItem.
        return this.markingCode != null && !markingCode.isEmpty();
    }

    public String getMarkingType() {
        return markingType;
    }

    public String getMarkingCode() {
        return markingCode;
    }

    public void setMarkingType(String markingType) {
        this.markingType = markingType;
    }

    public void setMarkingCode(String markingCode) {
        this.markingCode = markingCode;
    }

    public boolean isMarkingAccepted() {
        return isMarkingAccepted;
    }

    public void setMarkingAccepted(boolean markingAccepted) {
        isMarkingAccepted = markingAccepted;
    }

    public MarkPriceRule getMarkPriceRule() {
        return markPriceRule;
    }

    public void setMarkPriceRule(MarkPriceRule markPriceRule) {
        this.markPriceRule = markPriceRule;
    }

    public void addDiscount(CheckItemDiscount discount) {
        // Appends without deduplication, so adding the same discount twice counts it twice in
        // getDiscountSum.
        discounts.add(discount);
    }

    public long getDiscountSum() {
        // Adds up each entry's amount; an empty list gives 0.
        long discountSum = 0L;
        for (CheckItemDiscount discount: discounts) {
            discountSum += discount.getDiscountSum();
        }

        return discountSum;
    }

    public CashRegisterSettlementsType getSettlementsType() {
        return settlementsType;
    }

    public void setSettlementsType(CashRegisterSettlementsType settlementsType) {
        this.settlementsType = settlementsType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CheckItem checkItem = (CheckItem) o;
        // Compares base price, SKU, alcohol barcode and volume, and marking code; quantity, price,
        // name, discounts and timestamps are ignored, so the same SKU at the same base price with
        // different quantities counts as equal.
        return basePrice == checkItem.basePrice
                && Objects.equals(sku, checkItem.sku)
                && Objects.equals(alcoBarcode, checkItem.alcoBarcode)
                && Objects.equals(alcoVolume, checkItem.alcoVolume)
                && Objects.equals(markingCode, checkItem.markingCode);
    }

    public CashRegisterItemType getItemType() {
        return itemType;
    }

    public void setItemType(CashRegisterItemType itemType) {
        this.itemType = itemType;
    }

    @Override
    public int hashCode() {
        // Leaves out markingCode, which equals uses, so items that differ only in marking code
        // share a hash but stay unequal; equal items still always hash alike.
        return Objects.hash(sku, basePrice, alcoBarcode, alcoVolume);
    }

    public int getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(int measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    @Override
    public String toString() {
        return "CheckItem{" +
                "item=" + item +
                ", sku=" + sku +
                ", vatTax=" + vatTax +
                ", basePrice=" + basePrice +
                ", price=" + price +
                ", uomSymbol='" + uomSymbol + '\'' +
                ", name='" + name + '\'' +
                ", quantity=" + quantity +
                ", maxQuantity=" + maxQuantity +
                ", alcoBarcode='" + alcoBarcode + '\'' +
                ", alcoVolume=" + alcoVolume +
                ", isEnable=" + isEnable +
                ", markingType='" + markingType + '\'' +
                ", markingCode='" + markingCode + '\'' +
                ", isMarkingAccepted=" + isMarkingAccepted +
                ", markPriceRule=" + markPriceRule +
                ", settlementsType=" + settlementsType +
                ", itemType=" + itemType +
                ", discounts=" + discounts +
                ", lastUpdate=" + lastUpdate +
                ", createdAt=" + createdAt +
                ", measurementUnit=" + measurementUnit +
                ", industryProperties='" + industryProperties + '\'' +
                '}';
    }

    public void setDiscounts(List<CheckItemDiscount> discounts) {
        // Stores the reference as given; a null list makes addDiscount and getDiscountSum throw
        // NullPointerException.
        this.discounts = discounts;
    }

    public String getIndustryProperties() {
        return industryProperties;
    }

    public void setIndustryProperties(String industryProperties) {
        this.industryProperties = industryProperties;
    }

    /**
     * Fluent builder whose settlement and item types default as in the no-arg constructor, but
     * whose timestamps stay 0 unless withCreatedAt and withLastUpdate are called.
     */
    public static final class Builder {
        private Item item;
        private Sku sku;
        private Tax vatTax;
        private long basePrice;
        private long price;
        private String uomSymbol;
        private String name;
        private BigDecimal quantity;
        /**
         * Same default bound as the outer field, so a built item gets it unless withMaxQuantity
         * overrides it.
         */
        private BigDecimal maxQuantity = DEFAULT_QNT_MAX_VALUE;
        private long sum;
        private String alcoBarcode;
        private long alcoVolume;
        private boolean isEnable = true;
        private long lastUpdate;
        private long createdAt;
        private String markingType;
        /**
         * Copied into the item's markingCode field by the private constructor.
         */
        private String markingBarcode;
        private boolean isMarkingAccepted;
        private MarkPriceRule markPriceRule;
        private boolean isDiscountAccepted;
        private int discountPercent;
        private CashRegisterSettlementsType settlementsType = CashRegisterSettlementsType.FULL_SETTLEMENT;
        private CashRegisterItemType itemType = CashRegisterItemType.GOODS;
        private int measurementUnit;

        public Builder() {
        }

        public Builder withItem(Item val) {
            item = val;
            return this;
        }

        public Builder withSku(Sku val) {
            sku = val;
            return this;
        }

        public Builder withVatTax(Tax val) {
            vatTax = val;
            return this;
        }

        public Builder withBasePrice(long val) {
            basePrice = val;
            return this;
        }

        public Builder withPrice(long val) {
            price = val;
            return this;
        }

        public Builder withUomSymbol(String val) {
            uomSymbol = val;
            return this;
        }

        public Builder withName(String val) {
            name = val;
            return this;
        }

        public Builder withQuantity(BigDecimal val) {
            quantity = val;
            return this;
        }

        public Builder withMaxQuantity(BigDecimal val) {
            maxQuantity = val;
            return this;
        }

        public Builder withAlcoBarcode(String val) {
            alcoBarcode = val;
            return this;
        }

        public Builder withAlcoVolume(long val) {
            alcoVolume = val;
            return this;
        }

        public Builder withIsEnable(boolean val) {
            isEnable = val;
            return this;
        }

        public Builder withLastUpdate(long val) {
            lastUpdate = val;
            return this;
        }

        public Builder withCreatedAt(long val) {
            createdAt = val;
            return this;
        }

        public Builder withMarkingType(String val) {
            markingType = val;
            return this;
        }

        public Builder withMarkingBarcode(String val) {
            markingBarcode = val;
            return this;
        }

        public Builder withMarkingAccepted(boolean val) {
            isMarkingAccepted = val;
            return this;
        }

        public Builder withMarkPriceRule(MarkPriceRule val) {
            markPriceRule = val;
            return this;
        }

        public Builder withDiscountAccepted(boolean val) {
            this.isDiscountAccepted = val;
            return this;
        }

        public Builder withDiscountPercent(int val) {
            this.discountPercent = val;
            return this;
        }

        public Builder withSettlementsType(CashRegisterSettlementsType val) {
            this.settlementsType = val;
            return this;
        }

        public Builder withItemType(CashRegisterItemType val) {
            this.itemType = val;
            return this;
        }

        public Builder withMeasurementUnit(int val) {
            this.measurementUnit = val;
            return this;
        }

        /**
         * Each call creates a fresh CheckItem from the current builder values, so one builder can
         * produce several items; industryProperties is never set on this path and stays null.
         */
        public CheckItem build() {return new CheckItem(this);
        }
    }
}
