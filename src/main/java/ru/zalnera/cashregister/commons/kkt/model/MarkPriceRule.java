/*
 * Immutable price rule of one of three types: DEFAULT carries no value, while EXACT and MINIMUM
 * carry a price. Instances come only from the three factories, because the constructor is private.
 */
package ru.zalnera.cashregister.commons.kkt.model;

import java.io.Serializable;

public final class MarkPriceRule implements Serializable {

    public enum Type {DEFAULT, EXACT, MINIMUM}

    private final Type type;
    private final Long value;

    private MarkPriceRule(Type type, Long value) {
        this.type = type;
        this.value = value;
    }

    public static MarkPriceRule defaultPrice() {
        return new MarkPriceRule(Type.DEFAULT, null);
    }

    public static MarkPriceRule exact(long price) {
        return new MarkPriceRule(Type.EXACT, price);
    }

    public static MarkPriceRule minimum(long price) {
        return new MarkPriceRule(Type.MINIMUM, price);
    }

    public Type getType() {
        return type;
    }

    /**
     * Null for DEFAULT; the boxed price for EXACT and MINIMUM.
     */
    public Long getValue() {
        return value;
    }
}
