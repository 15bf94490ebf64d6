/*
 * Converts between decimal text written with a comma and BigDecimal values.
 */
package ru.zalnera.cashregister.commons.utils;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public final class BigDecimalUtil {
    private static final String COMMA = ",";
    private static final String DOT = ".";

    private BigDecimalUtil() {
    }

    /**
     * Null gives null, and blank or unparseable text gives zero. A trailing comma is dropped and
     * other commas become dots. The value is set to three decimals with HALF_DOWN, so "1,2345"
     * gives 1.234.
     */
    public static BigDecimal toBigDecimal(@Nullable String str) {
        if (str == null) return null;
        String strResult = str.trim();
        if (strResult.trim().length() == 0) return new BigDecimal(0);
        if (strResult.endsWith(COMMA)) {
            strResult = strResult.substring(0, strResult.length() - 1);
        }
        if (strResult.contains(COMMA)) {
            strResult = strResult.replace(COMMA, DOT);
        }
        try {
            return new BigDecimal(strResult).setScale(3, BigDecimal.ROUND_HALF_DOWN);
        } catch (NumberFormatException ignore) {
            return new BigDecimal(0);
        }
    }

    /**
     * Trailing zeros are removed before the dot becomes a comma, so 1.500 gives "1,5"; null gives
     * an empty string.
     */
    public static String toString(BigDecimal val) {
        return val == null ? "" : val.stripTrailingZeros().toPlainString().replace(DOT, COMMA);
    }
}
