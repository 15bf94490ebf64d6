/*
 * Converts money amounts between long values in hundredths and text. Parsing goes through the
 * shared DF formatter, which uses a dot as decimal separator and no grouping, and every use of DF
 * is synchronized on it because a DecimalFormat holds mutable state. Display goes through
 * getDefaultFormatter, which groups thousands with spaces and uses a comma. The long overloads
 * first render the amount with DF and then feed that text back through convertToLong, so every
 * path ends in the private format(String, DecimalFormat, boolean).
 */
package ru.zalnera.cashregister.commons.utils;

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
    public static String RUB = "\u20BD";
    private static final char DOT = '.';
    private static final char COMMA = ',';
    public static final char DIVIDER = COMMA;
    private static final DecimalFormat DF = new DecimalFormat("#.#");
    private static final Logger LOG = LoggerFactory.getLogger(AmountUtils.class);

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(COMMA);
        symbols.setDecimalSeparator(DOT);
        DF.setMinimumFractionDigits(2);
        DF.setMaximumFractionDigits(2);
        DF.setDecimalFormatSymbols(symbols);
        DF.setRoundingMode(RoundingMode.HALF_UP);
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

    /**
     * Example: 123456 becomes 1234 + 0.56, is rendered by DF as "1234.56", parsed back to 123456
     * and shown as "1 234,56".
     */
    public static String format(long amount, boolean enableZeros, boolean withCurrencySymbol) {
        return format(toString(amount / 100 + (amount % 100) / 100.0), enableZeros, withCurrencySymbol);
    }

    public static String format(@NotNull String amount, boolean enableZeros) {
        return format(amount, getDefaultFormatter(), enableZeros);
    }

    public static String format(@NotNull String amount, boolean enableZeros, boolean withCurrencySymbol) {
        String result = format(amount, enableZeros);
        return result == null ? null : withCurrencySymbol ? result + " " + RUB : result;
    }

    public static String format(@NotNull String amount, DecimalFormat format, boolean enableZeros, boolean withCurrencySymbol) {
        String result = format(amount, format, enableZeros);
        return result == null ? null : withCurrencySymbol ? result + " " + RUB : result;
    }

    /**
     * The string is first parsed to hundredths, so "1234,5" and "1234.50" give the same value.
     * With enableZeros false and no fractional part, the whole part is formatted and cut at the
     * decimal separator: 150000 gives "1 500,00" and then "1 500". A null formatter falls back to
     * String.valueOf or to DF with a dot separator.
     */
    private static String format(@NotNull String amount, DecimalFormat formatter, boolean enableZeros) {
        BigDecimal value = BigDecimal.valueOf(convertToLong(amount)).scaleByPowerOfTen(-2);
        if (!(enableZeros) && value.remainder(BigDecimal.ONE).scaleByPowerOfTen(2).longValue() == 0) {
            if (null == formatter) {
                return String.valueOf(value.longValue());
            }
            return formatter.format(value.longValue()).split(Pattern.quote(new String(new char[]{formatter.getDecimalFormatSymbols().getDecimalSeparator()})))[0];
        }
        if (null != formatter) {
            return formatter.format(value);
        }
        synchronized (DF) {
            return DF.format(value);
        }
    }

    /**
     * Spaces are dropped and a comma becomes a dot before DF parses the text. The result is
     * multiplied by 100 and anything below hundredths is cut off, so "12,345" gives 1234. Null,
     * empty or a lone separator give 0, and a parse error or a value too large for long is logged
     * and also gives 0.
     */
    public static long convertToLong(String sumText) {
        final String sanitized = null == sumText ? "" : sumText.replace(" ", "").replace(COMMA, DOT);
        if (sanitized.isEmpty() || sanitized.length() == 1 && sanitized.charAt(0) == DOT) return 0;
        try {
            BigDecimal bd;
            synchronized (DF) {
                bd = (BigDecimal) DF.parse(sanitized);
            }
            final BigDecimal almostResult = bd.scaleByPowerOfTen(2);
            return almostResult.subtract(almostResult.remainder(BigDecimal.ONE)).longValueExact();
        } catch (ArithmeticException | ParseException e) {
            LOG.info("Failed to parse {}", sumText, e);
        }
        return 0;
    }


    private static String toString(double amount) {
        synchronized (DF) {
            return DF.format(amount);
        }
    }

    /**
     * Builds a new formatter on each call, so callers may keep or change it without locking.
     */
    public static DecimalFormat getDefaultFormatter() {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator(COMMA);

        DecimalFormat formatter = new DecimalFormat("#,#");
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumIntegerDigits(1);
        formatter.setGroupingUsed(true);
        formatter.setGroupingSize(3);

        return formatter;
    }
}
