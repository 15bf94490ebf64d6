/*
 * Converts money amounts between whole kopecks and rouble text. A kopeck count is first rendered
 * by the shared dot-decimal formatter DF, then parsed back to kopecks by convertToLong, and
 * finally re-rendered with a space-grouped comma-decimal formatter and an optional rouble sign.
 * Every use of DF sits inside a synchronized block because a DecimalFormat keeps mutable state
 * between calls.
 */
package ru.zalnera.cashregister.commons.pinpad.test;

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

class AmountUtils {
	
	public static String RUB = "₽";
	private static final char DOT = '.';
	private static final char COMMA = ',';
	public static final char DIVIDER = COMMA;
	private static final DecimalFormat DF;
	private static final Logger LOG;
	
	static {
		// DF uses a dot as decimal separator, disables grouping and rounds half up to exactly two
		// places, so 1500.0 formats as "1500.00"; setParseBigDecimal makes parse return the
		// BigDecimal that convertToLong casts to.
		DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
		unusualSymbols.setGroupingSeparator(COMMA);
		unusualSymbols.setDecimalSeparator(DOT);
		
		DF = new DecimalFormat("#.#");
		DF.setMinimumFractionDigits(2);
		DF.setMaximumFractionDigits(2);
		DF.setDecimalFormatSymbols(unusualSymbols);
		DF.setRoundingMode(RoundingMode.HALF_UP);
		DF.setParseBigDecimal(true);
		DF.setGroupingUsed(false);
		LOG = LoggerFactory.getLogger(AmountUtils.class);
	}
	
	private AmountUtils(){}

	/**
	 * Kopecks to text with the rouble sign and without a zero fraction: 150000 gives "1 500 ₽" and
	 * 12345 gives "123,45 ₽".
	 */
	public static String format(long kopeyki) {
		return format(kopeyki, true);
	}

	/**
	 * Passes false for showKopeykiIfZeroes, so whole amounts lose their ",00".
	 */
	public static String format(long kopeyki, boolean withCurrencySymbole) {
		return format(kopeyki, false, withCurrencySymbole);
	}
	
	public static String format(long kopeyki, boolean showKopeykiIfZeroes, boolean withCurrencySymbol) {
		// Integer division gives whole roubles and the remainder becomes a double fraction: 12345
		// becomes 123 + 0.45, which DF renders as "123.45" before it is parsed back to kopecks.
		return format(toString(kopeyki/100 + (kopeyki%100)/100.0), showKopeykiIfZeroes, withCurrencySymbol);
	}

	public static String format(@NotNull String rublies, boolean showKopeykiIfZeroes) {
		return format(rublies, getDefaultFormatter(), showKopeykiIfZeroes);
	}

	public static String format(@NotNull String rublies, boolean showKopeykiIfZeroes, boolean withCurrencySymbol) {
		String result = format(rublies, showKopeykiIfZeroes);
		return result == null ? null : withCurrencySymbol ? result + " " + RUB : result;
	}

	public static String format(@NotNull String rublies, DecimalFormat formatter, boolean showKopeykiIfZeroes, boolean withCurrencySymbol) {
		String result = format(rublies, formatter, showKopeykiIfZeroes);
		return result == null ? null : withCurrencySymbol ? result + " " + RUB : result;
	}

	/**
	 * Parses the text to kopecks, then scales by 10^-2 so the BigDecimal holds exact roubles, such
	 * as 150000 becoming 1500.00.
	 */
	private static String format(@NotNull String rublies, DecimalFormat formatter, boolean showKopeykiIfZeroes) {
		long kopeyki = convertToLong(rublies);
		BigDecimal value = BigDecimal.valueOf(kopeyki).scaleByPowerOfTen(-2);
		// The fraction scaled by 100 is the kopeck part; when it is zero and kopecks are not
		// wanted, only whole roubles are printed.
		if(!showKopeykiIfZeroes && value.remainder(BigDecimal.ONE).scaleByPowerOfTen(2).longValue() == 0){
			if(null == formatter){
				return String.valueOf(value.longValue());
			}
			// Formats the whole roubles and keeps the text before the formatter's own decimal
			// separator, so "1 500,00" becomes "1 500".
			final String fracDivider = new String(new char[]{formatter.getDecimalFormatSymbols().getDecimalSeparator()});
			final String[] rubliesAndKopeyki = formatter.format(value.longValue()).split(Pattern.quote(fracDivider));
			return rubliesAndKopeyki[0];
		}
		
		// A null formatter falls back to the shared DF, giving dot-decimal text such as "123.45".
		if(null != formatter){
			return formatter.format(value);
		} else
			synchronized (DF){ return DF.format(value); }
	}
	
	/**
	 * Spaces are stripped and a comma becomes a dot, so "1 500,50" parses to 150050; digits past
	 * the second fraction place are cut toward zero, so "1.239" gives 123.
	 */
	public static long convertToLong(String sumText) {
		final String preparingSumText = null == sumText ? "" : sumText.replace(" ", "").replace(COMMA, DOT);
		
		// Empty, null or a lone dot count as zero without attempting a parse.
		if(preparingSumText.isEmpty() || (preparingSumText.length() == 1 && preparingSumText.charAt(0) == DOT)){
			return 0;
		}
		try {
			BigDecimal bd;
			// DecimalFormat.parse reads the longest numeric prefix, so trailing text after a
			// number is ignored rather than rejected.
			synchronized (DF){ bd = (BigDecimal) DF.parse(preparingSumText); }
			
			final BigDecimal almostResult = bd.scaleByPowerOfTen(2);
			// Subtracting the remainder drops any fractional kopeck, and longValueExact throws
			// ArithmeticException if the result does not fit in a long.
			return almostResult.subtract(almostResult.remainder(BigDecimal.ONE)).longValueExact();
		} catch (ArithmeticException | ParseException e){
			// Unparseable or overflowing input is logged and treated as zero kopecks.
			LOG.info("Failed to parse {}", sumText, e);
			return 0;
		}
	}

	/**
	 * Renders a double rouble amount with DF at two places, rounding half up.
	 */
	private static String toString(double rublies) {
		synchronized (DF){ return DF.format(rublies); }
	}
	
	/**
	 * Each call builds a new instance, so callers need no shared lock: space-grouped thousands in
	 * threes, comma decimal separator, exactly two fraction digits and at least one integer digit,
	 * so 1234.5 becomes "1 234,50" and 0.5 becomes "0,50".
	 */
	public static DecimalFormat getDefaultFormatter() {
		DecimalFormatSymbols russianSymbols = new DecimalFormatSymbols(Locale.US);
		russianSymbols.setGroupingSeparator(' ');
		russianSymbols.setDecimalSeparator(COMMA);
		DecimalFormat formatter = new DecimalFormat("#,#");
		formatter.setDecimalFormatSymbols(russianSymbols);
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumIntegerDigits(1);
		formatter.setGroupingUsed(true);
		formatter.setGroupingSize(3);
		return formatter;
	}
}
