/*
 * Converts between price strings and long amounts counted in hundredths. parsePrice strips spaces,
 * turns commas into points, checks the result against two patterns and uses formatPointZeros to
 * pad a bare leading or trailing point before parsing; priceToString turns the amount back into a
 * decimal string.
 */
package ru.zalnera.cashregister.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MathUtils {
    private static final Logger LOG = LoggerFactory.getLogger(MathUtils.class);

    private static final String DECIMAL_SEPARATOR = ".";
    public static final String ZERO = "0";

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private MathUtils() throws RuntimeException {
        throw new RuntimeException();
    }

    @NotNull
    public static String formatPointZeros(String val) {
        if (PlainUtils.isBlank(val))
            throw new IllegalArgumentException("String is empty or null");

        String result = val;
        int firstIn = val.indexOf(DECIMAL_SEPARATOR);
        int lastIn = val.lastIndexOf(DECIMAL_SEPARATOR);

        if (firstIn != -1) {
            if (firstIn != lastIn) {
                String err = "String has 2 or more decimal separators";
                LOG.error(err);
                throw new IllegalArgumentException(err);
            }

            // Examples: "." becomes "0.0", ".5" becomes "0.5", "5." becomes "5.0"; a string
            // without a point is returned as is.
            int lastChar = result.length() - 1;

            if (firstIn == 0 && firstIn == lastChar)
                result = ZERO + result + ZERO;
            else
                if (firstIn == 0)
                    result = ZERO + result;
                else
                    if (firstIn == lastChar)
                        result = result + ZERO;
        }

        return result;
    }

    public static long parsePrice(@Nullable String val) throws IllegalArgumentException {
        if (PlainUtils.isEmpty(val))
            return 0;

        String plainStr = val.replaceAll(" ", "");
        plainStr = plainStr.replaceAll(",", ".");

        // Whole numbers are scaled directly, e.g. "1 200" becomes "1200" and then 120000, and "-3"
        // becomes -300.
        if (plainStr.matches("[-]?\\d+"))
            return Long.parseLong(formatPointZeros(plainStr)) * 100L;

        // rounded, since e.g. 1.15 * 100 is slightly below 115 in double arithmetic
        if (plainStr.matches("[-]?\\d*\\.\\d{0,2}"))
            return Math.round(Double.valueOf(formatPointZeros(plainStr)) * 100);

        // Reached by anything else, e.g. "1.234" with three decimals, "abc", or "   " which is
        // empty after removing spaces.
        String err = "String value isn't a price : " + val;
        LOG.error(err);
        throw new IllegalArgumentException(err);
    }

    @NotNull
    public static String priceToString(long price) {
        if (price == 0)
            return ZERO;

        // Integer division splits the amount, e.g. 12345 gives 123.0 plus 45/100, returned as
        // "123.45"; 1200 gives "12.0".
        double fullPart = (double)(price / 100);
        double right = price % 100;
        return Double.toString(fullPart + (right / 100));
    }
}
