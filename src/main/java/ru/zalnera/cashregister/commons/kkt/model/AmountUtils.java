/*
 * Converts money between whole numbers of hundredths and text. convertToLong parses a string into
 * hundredths, accepting spaces and either a comma or a dot as the decimal mark. The format
 * overloads run amounts back through convertToLong and render two decimals, dropping an all-zero
 * fraction unless enableZeros is set, and can append the ruble sign. The static DF, with dot
 * decimals and no grouping, serves parsing and internal formatting. Every use of DF locks on it,
 * because DecimalFormat keeps mutable state. getDefaultFormatter instead builds a fresh
 * space-grouped, comma-decimal formatter on each call.
 */
package ru.zalnera.cashregister.commons.kkt.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmountUtils {
    /**
     * Ruble sign, appended after one space by the withCurrencySymbol overloads.
     */
    public static String RUB = "\u20BD";
    private static final char DOT = '.';
    private static final char COMMA = ',';
    public static final char DIVIDER = ',';

    private static final DecimalFormat DF;

    static {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setGroupingSeparator(DIVIDER);
        // A dot decimal separator lets DF read the dot that convertToLong substitutes for commas.
        otherSymbols.setDecimalSeparator(DOT);
        DF = new DecimalFormat("#.#");
        DF.setMinimumFractionDigits(2);
        DF.setMaximumFractionDigits(2);
        DF.setDecimalFormatSymbols(otherSymbols);
        DF.setRoundingMode(RoundingMode.HALF_UP);
        // Makes DF.parse return a BigDecimal, which convertToLong casts to directly.
        DF.setParseBigDecimal(true);
        DF.setGroupingUsed(false);
    }

    private AmountUtils() {
    }

    public static String format(long amount) {
        return format(amount, true);
    }

    public static String format(long amount, boolean withCurrencySymbol) {
        return format(amount, false, withCurrencySymbol);
    }

    public static String format(long amount, boolean enableZeros, boolean withCurrencySymbol) {
        // Builds a double of whole units. For 12345, 12345/100 is 123 and 12345%100/100.0 is 0.45,
        // giving 123.45. DF formats this as "123.45", which is then parsed back to 12345. Java's %
        // keeps the sign, so -12345 gives -123.45.
        return format(toString(amount / 100 + amount % 100 / 100.0d), enableZeros, withCurrencySymbol);
    }

    public static String format(@NotNull String amount, boolean ENABLE_ZEROS) {
        // A new default formatter is made per call, so no lock is needed here.
        return format(amount, getDefaultFormatter(), ENABLE_ZEROS);
    }

    public static String format(@NotNull String amount, boolean enableZeros, boolean withCurrencySymbol) {
        String res = format(amount, enableZeros);
        return res == null ? null : withCurrencySymbol ? res + " " + RUB : res;
    }

    public static String format(@NotNull String amount, DecimalFormat df, boolean ENABLE_ZEROS, boolean withCurrencySymbol) {
        String res = format(amount, df, ENABLE_ZEROS);
        return res == null ? null : withCurrencySymbol ? res + " " + RUB : res;
    }

    private static String format(@NotNull String amount, DecimalFormat df, boolean ENABLE_ZEROS) {
        // Converts the text to hundredths, then back to a BigDecimal with scale 2. For example,
        // "1500" becomes 150000 hundredths and then 1500.00.
        BigDecimal bigDecimal = BigDecimal.valueOf(convertToLong(amount)).scaleByPowerOfTen(-2);
        // The two-decimal form is used when enableZeros is set or the fraction is nonzero.
        // remainder keeps the sign, so -0.50 also counts as nonzero.
        if (ENABLE_ZEROS || bigDecimal.remainder(BigDecimal.ONE).scaleByPowerOfTen(2).longValue() != 0) {
            if (null != df) {
                return df.format(bigDecimal);
            } else {
                // A null df falls back to the shared DF, which must be locked.
                synchronized (DF) {
                    return DF.format(bigDecimal);
                }
            }
        } else {
            if (null == df) {
                // Whole amount printed plainly: 1500.00 becomes "1500", with no grouping.
                return String.valueOf(bigDecimal.longValue());
            } else {
                // Formats the whole value, which still prints ",00", and keeps the part before the
                // formatter's decimal separator. Pattern.quote stops a '.' separator from acting
                // as a regex wildcard. With the default formatter, 150000 hundredths gives "1
                // 500,00" and then "1 500".
                return df.format(bigDecimal.longValue()).split(Pattern.quote(new String(new char[] {df.getDecimalFormatSymbols().getDecimalSeparator()})))[0];
            }
        }
    }

    public static long convertToLong(String sumText) {
        // Removes ASCII spaces and turns commas into dots, so "1 234,5" becomes "1234.5". Null is
        // treated as empty.
        String source = null == sumText ? "" : sumText.replace(" ", "").replace(COMMA, DOT);
        // Empty text or a lone dot yields 0 instead of a parse error.
        if (source.isEmpty() || source.length() == 1 && source.charAt(0) == DOT) {
            return 0;
        } else {
            try {
                BigDecimal res;
                synchronized (DF) {
                    res = (BigDecimal) DF.parse(source);
                }
                // Scales to hundredths and truncates toward zero. "1234.5" gives 123450. "1.239"
                // gives 123.9, remainder 0.9, result 123.
                BigDecimal almostResult = res.scaleByPowerOfTen(2);
                BigDecimal remainder = almostResult.remainder(BigDecimal.ONE);
                BigDecimal result = almostResult.subtract(remainder);
                // longValueExact throws ArithmeticException if the value does not fit a long, and
                // the catch below turns that into 0, as it does for a parse failure.
                return result.longValueExact();
            } catch (ArithmeticException | ParseException e) {
                // Failures are logged at info level and return 0, the same value as empty input.
                LOG.info("Failed to parse {}", sumText, e);

                return 0;
            }
        }
    }

    /**
     * Renders a double with exactly two fraction digits, dot decimals and no grouping, the form
     * that convertToLong reads back.
     */
    private static String toString(double amount) {
        synchronized (DF) {
            return DF.format(amount);
        }
    }

    /**
     * Returns a new instance on each call, so the caller owns it and needs no lock. With it,
     * 1234567 hundredths formats as "12 345,67".
     */
    public static DecimalFormat getDefaultFormatter() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator(',');
        DecimalFormat df = new DecimalFormat("#,#");
        df.setDecimalFormatSymbols(symbols);
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);
        df.setMinimumIntegerDigits(1);
        df.setGroupingUsed(true);
        df.setGroupingSize(3);
        return df;
    }

    public static String toRubles(long amount) {
        // Takes the null-df path, which uses DF with enableZeros off. 12300 gives "123.0" and then
        // "123"; 12345 gives "123.45", with a dot.
        return format(Double.toString(amount / 100 + amount % 100 / 100.0d), null, false);
    }

    public static long toKopeck(long amount) {
        return amount * 100;
    }

    public static float toKopeck(float amount) {
        return amount * 100f;
    }

    private static final Logger LOG = LoggerFactory.getLogger(AmountUtils.class);
}
