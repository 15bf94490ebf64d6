/*
 * Immutable weight held internally as grams in a BigDecimal. Factories convert from kilos, tons or
 * milligrams by multiplying, and accessors convert back by dividing. Each accessor rounds its
 * result to 3 significant digits, half-up. A null input gives zero grams.
 */
package ru.zalnera.cashregister.domain.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class Weight {
    private static final BigDecimal KILOS_RATIO = new BigDecimal(1000);
    private static final BigDecimal TONS_RATIO = new BigDecimal(1000000);
    private static final BigDecimal MILLIGRAMS_RATIO = new BigDecimal(0.001);
    private static final Weight ZERO = new Weight(new BigDecimal(0));
    /**
     * Precision 3 means significant digits, not decimal places: 1234.5 g from grams() becomes
     * 1.23E+3, and kilos() for 1500 g gives 1.5.
     */
    private static final MathContext WEIGHT_MATH_CONTEXT = new MathContext(3, RoundingMode.HALF_UP);

    private final BigDecimal grams;

    /**
     * Private, so instances come only from the factories; null is stored as zero.
     */
    private Weight(BigDecimal grams) {
        if (grams != null) {
            this.grams = grams;
        } else {
            this.grams = new BigDecimal(0);
        }
    }

    public static Weight fromGrams(BigDecimal grams) {
        return new Weight(grams);
    }

    public static Weight fromKilos(BigDecimal kilos) {
        if (kilos != null) {
            return new Weight(kilos.multiply(KILOS_RATIO));
        } else {
            // The shared ZERO instance is returned for null; sharing works because grams is final
            // and BigDecimal is immutable.
            return ZERO;
        }
    }

    public static Weight fromTons(BigDecimal tons) {
        if (tons != null) {
            return new Weight(tons.multiply(TONS_RATIO));
        } else {
            return ZERO;
        }
    }

    public static Weight fromMilligrams(BigDecimal milligrams) {
        if (milligrams != null) {
            return new Weight(milligrams.multiply(MILLIGRAMS_RATIO));
        } else {
            return ZERO;
        }
    }

    public BigDecimal grams() {
        return grams.round(WEIGHT_MATH_CONTEXT);
    }

    public BigDecimal kilos() {
        return grams.divide(KILOS_RATIO, WEIGHT_MATH_CONTEXT);
    }

    public BigDecimal tons() {
        return grams.divide(TONS_RATIO, WEIGHT_MATH_CONTEXT);
    }

    public BigDecimal milligrams() {
        return grams.divide(MILLIGRAMS_RATIO, WEIGHT_MATH_CONTEXT);
    }
}
