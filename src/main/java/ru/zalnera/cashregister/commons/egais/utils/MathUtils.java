/*
 * Static helpers that turn price strings into whole hundredths held in a long, and turn such longs
 * back into decimal text. A private padding step makes strings with a bare leading or trailing
 * point parseable.
 */
package ru.zalnera.cashregister.commons.egais.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MathUtils {
    private static final Logger LOG = LoggerFactory.getLogger(MathUtils.class);
    private static final String DECIMAL_SEPARATOR = ".";
    private static final String ZERO = "0";

    /**
     * Throwing here stops instantiation, even through reflection.
     */
    private MathUtils() throws RuntimeException {
        throw new RuntimeException();
    }

    /**
     * Pads a lone leading or trailing point with zeros: ".5" becomes "0.5", "5." becomes "5.0" and
     * "." becomes "0.0". Strings without a point pass through unchanged, and more than one point
     * is rejected.
     */
    @NotNull
    private static String formatPointZeros(String value) {
        if (isBlank(value)) {
            throw new IllegalArgumentException("String is empty or null");
        }

        String result = value;
        final int start = value.indexOf(DECIMAL_SEPARATOR);
        final int end = value.lastIndexOf(DECIMAL_SEPARATOR);
        if (start != -1) {
            if (start != end) { //проверка что точка одна
                final String err = "String has 2 or more decimal separators";
                LOG.error(err);
                throw new IllegalArgumentException(err);
            }
            final int last = result.length() - 1;
            if (start == 0 && start == last) {
                result = ZERO + result + ZERO;
            } else if (start == 0) {
                result = ZERO + result;
            } else if (start == last) {
                result += ZERO;
            }
        }
        return result;
    }

    static long parsePrice(@Nullable String value) throws IllegalArgumentException {
        if (isEmpty(value)) {
            return  0;
        }

        // Spaces are dropped and a comma is accepted as the decimal separator, so "1 234,5"
        // becomes "1234.5".
        final String normalized = value
                .replaceAll(" ", "")
                .replaceAll(",", ".");
        if (normalized.matches("[-]?\\d+")) {
            return Long.parseLong(formatPointZeros(normalized)) * 100;
        }
        // At most two fraction digits are allowed. "1234.5" is rounded from 1234.5 * 100 to
        // 123450, and "." alone becomes "0.0" and yields 0.
        if (normalized.matches("[-]?\\d*\\.\\d{0,2}")) {
            return Math.round(Double.valueOf(formatPointZeros(normalized)) * 100);
        }
        final String err = "String value isn't a price : " + value;
        LOG.error(err);
        throw new IllegalArgumentException(err);
    }

    @NotNull
    static String priceToString(long price) {
        if (price == 0) {
            return ZERO;
        }
        // Whole units and the remainder are combined separately: 12345 gives 123 + 0.45, printed
        // as "123.45", and 100 prints as "1.0".
        return Double.toString(((double) (price / 100)) + ((double) (price % 100)) / 100);
    }

    private static boolean isBlank(@Nullable String str) {
        return str == null || isEmpty(str.trim());
    }

    private static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

}
