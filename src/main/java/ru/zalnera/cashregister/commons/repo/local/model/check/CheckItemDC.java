/*
 * Turns a CheckItem into entries priced as single units so discounts can be tracked per entry.
 * fromItem emits one entry per whole unit, while fromPackagedItem emits a single entry whose
 * itemQuantity carries the full, possibly fractional, quantity. Each entry keeps a reference to
 * its source CheckItem, its order in the check and within the item, and a running discount total
 * that addDiscount caps at the base sum. getSum, getBaseSum and getPriceAfterDiscount derive
 * amounts from price, quantity, itemQuantity and that total.
 */
package ru.zalnera.cashregister.commons.repo.local.model.check;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.zalnera.cashregister.commons.data.processor.payment.discount.Discount;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;

/**
 * Цель класса CheckItemDC - привести позицию CheckItem в формат, когда количество этой позиции - ровно единица.
 */
public final class CheckItemDC {
    /**
     * ONE whenever the entry comes from either factory method.
     */
    private final BigDecimal quantity;
    private final long price;
    private final Item item;
    private final CheckItem checkItem;
    private final int checkOrder;
    private final int itemOrder;
    /**
     * Null on entries from fromItem; the sum methods then treat it as ONE.
     */
    private final BigDecimal itemQuantity;
    /**
     * The Builder's own list rather than a copy, so entries built from one Builder share it.
     */
    private final List<CheckItemDiscount> itemDiscounts;
    /**
     * Capped by addDiscount at getBaseSum, so it can be lower than the total of itemDiscounts.
     */
    private long discountSum;
    private String industryProperties;

    public CheckItemDC(Builder builder) {
        this.quantity = builder.quantity;
        this.price = builder.price;
        this.item = builder.item;
        this.checkItem = builder.checkItem;
        this.discountSum = builder.discountSum;
        this.checkOrder = builder.checkOrder;
        this.itemOrder = builder.itemOrder;
        this.itemQuantity = builder.itemQuantity;
        this.itemDiscounts = builder.itemDiscounts;
        this.industryProperties = builder.industryProperties;
    }

    /**
     * Fits fractional quantities: one entry with quantity 1 and itemQuantity 2.5 is priced as 2.5
     * units.
     */
    public static CheckItemDC fromPackagedItem(CheckItem checkItem, int checkOrder) {
        return new CheckItemDC.Builder()
                .withQuantity(BigDecimal.ONE)
                .withPrice(checkItem.getBasePrice())
                .withItem(checkItem.getItem())
                .withCheckItem(checkItem)
                .withCheckOrder(checkOrder)
                .withItemOrder(1)
                .withIndustryProperties(checkItem.getIndustryProperties())
                .withItemQuantity(checkItem.getQuantity())
                .build();
    }

    public static List<CheckItemDC> fromItem(CheckItem checkItem, int checkOrder) {
        List<CheckItemDC> result = new ArrayList<>();

        // intValue truncates, so quantity 2.7 produces two entries and 0.5 produces none.
        for (int i = 0; i < checkItem.getQuantity().intValue(); i++) {
            int itemOrder = i + 1;
            result.add(new CheckItemDC.Builder()
                    .withItem(checkItem.getItem())
                    .withCheckItem(checkItem)
                    .withQuantity(BigDecimal.ONE)
                    .withPrice(checkItem.getBasePrice())
                    .withItemOrder(itemOrder)
                    .withCheckOrder(checkOrder)
                    .withIndustryProperties(checkItem.getIndustryProperties())
                    .build());
        }

        return result;
    }

    public long getSum() {
        // Rounds toward positive infinity after subtracting the discount: price 199, itemQuantity
        // 1.5 and discount 50 give 298.5 − 50 = 248.5, returned as 249.
        return new BigDecimal(price)
                .multiply(quantity)
                .multiply((itemQuantity != null ? itemQuantity : BigDecimal.ONE))
                .subtract(new BigDecimal(discountSum)).setScale(0, RoundingMode.CEILING)
                .longValue();
    }

    public long getBaseSum() {
        // setScale keeps two decimals but longValue then drops them, so 298.5 gives 298 here,
        // while getSum with no discount gives 299.
        return new BigDecimal(price)
                .multiply(quantity)
                .multiply((itemQuantity != null ? itemQuantity : BigDecimal.ONE))
                .setScale(2, RoundingMode.HALF_UP)
                .longValue();
    }

    public long getPriceAfterDiscount() {
        // Divides the rounded getSum and truncates the quotient: 249 over 1.5 gives 166; a zero
        // quantity or itemQuantity throws ArithmeticException.
        BigDecimal sum = BigDecimal.valueOf(getSum());
        BigDecimal divisor = quantity.multiply((itemQuantity != null ? itemQuantity : BigDecimal.ONE));
        return sum.divide(divisor, MathContext.DECIMAL128).longValue();
    }

    public void addDiscount(CheckItemDiscount discount) {
        // The full discount is recorded in the list even when the running total below is capped.
        itemDiscounts.add(discount);

        long newDiscountSum = this.discountSum + discount.getDiscountSum();

        // Example: base sum 298, current total 250 and a new discount of 100 give 350, which is
        // stored as 298.
        this.discountSum = Math.min(newDiscountSum, getBaseSum());
    }

    public boolean isApplied(Discount discount) {
        for (CheckItemDiscount itemDiscount: itemDiscounts) {
            // Depends on Discount.equals to recognise the same discount.
            if (itemDiscount.getDiscount().equals(discount))
                return true;
        }

        return false;
    }

    public boolean hasRegularDiscount() {
        for (CheckItemDiscount itemDiscount: itemDiscounts) {
            if (itemDiscount.isRegular())
                return true;
        }

        return false;
    }

    /**
     * This and hasRegularDiscount can both be true when regular and non-regular discounts are
     * mixed.
     */
    public boolean hasDiscountPromotion() {
        for (CheckItemDiscount itemDiscount: itemDiscounts) {
            if (!itemDiscount.isRegular())
                return true;
        }

        return false;
    }

    public String getIndustryProperties() {
        return industryProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CheckItemDC that = (CheckItemDC) o;
        // Quantity, price and both order fields are ignored, so unit entries of the same item from
        // fromItem compare equal until their discounts differ.
        return discountSum == that.discountSum
                && item.equals(that.item)
                && checkItem.equals(that.checkItem) && itemDiscounts.equals(that.itemDiscounts);
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public long getPrice() {
        return price;
    }

    public Item getItem() {
        return item;
    }

    public CheckItem getCheckItem() {
        return checkItem;
    }

    public int getCheckOrder() {
        return checkOrder;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public BigDecimal getItemQuantity() {
        return itemQuantity;
    }

    public List<CheckItemDiscount> getItemDiscounts() {
        return itemDiscounts;
    }

    public long getDiscountSum() {
        return discountSum;
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, checkItem, itemDiscounts, discountSum);
    }

    public void setIndustryProperties(String industryProperties) {
        this.industryProperties = industryProperties;
    }

    public static final class Builder {
        private BigDecimal quantity;
        private long price;
        private Item item;
        private CheckItem checkItem;
        private long discountSum;
        private int checkOrder;
        private int itemOrder;
        private BigDecimal itemQuantity;
        private String industryProperties;
        /**
         * Created once per Builder and handed to every CheckItemDC it builds.
         */
        private final  List<CheckItemDiscount> itemDiscounts = new ArrayList<>();
        public Builder() { }

        public Builder withQuantity(BigDecimal val) {
            quantity = val;
            return this;
        }

        public Builder withPrice(long val) {
            price = val;
            return this;
        }

        public Builder withItem(Item val) {
            item = val;
            return this;
        }

        public Builder withCheckItem(CheckItem val) {
            checkItem = val;
            return this;
        }

        public Builder withDiscountSum(long val) {
            discountSum = val;
            return this;
        }

        public Builder withCheckOrder(int val) {
            checkOrder = val;
            return this;
        }

        public Builder withItemOrder(int val) {
            itemOrder = val;
            return this;
        }

        public Builder withItemQuantity(BigDecimal val) {
            itemQuantity = val;
            return this;
        }

        /**
         * Adds to the list but leaves discountSum unchanged; withDiscountSum sets the matching
         * total separately.
         */
        public Builder withItemDiscount(CheckItemDiscount val) {
            itemDiscounts.add(val);
            return this;
        }

        public Builder withIndustryProperties(String val) {
            industryProperties = val;
            return this;
        }

        public CheckItemDC build() {
            return new CheckItemDC(this);
        }
    }
}
