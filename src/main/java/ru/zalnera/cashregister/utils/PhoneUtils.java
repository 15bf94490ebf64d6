/*
 * Checks phone numbers by first flattening them: a leading plus, parentheses, hyphens and spaces
 * are removed, then the result must be exactly 11 digits starting with 7, e.g. "+7 (912)
 * 345-67-89" becomes "79123456789" and passes.
 */
package ru.zalnera.cashregister.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public final class PhoneUtils {
    @SuppressWarnings("FieldCanBeLocal")
    private static final String PHONE_REG_EXP = "^7\\d{10}$";

    private PhoneUtils() {}

    public static boolean isValidPhoneNumber(@Nullable String val) {
        if (val == null)
            return false;

        // The pattern is anchored at both ends, so find here matches only the whole string.
        Pattern p = Pattern.compile(PHONE_REG_EXP);
        Matcher m = p.matcher(toPlainPhoneNumber(val));

        return m.find();
    }

    /**
     * Requires a non-null value; only one leading plus is dropped, while the other characters are
     * removed wherever they appear.
     */
    public static String toPlainPhoneNumber(String val) {
        String result = val;

        if (val.startsWith("+"))
            result = result.substring(1, val.length());

        result = result.replace("(", "");
        result = result.replace(")", "");
        result = result.replace("-", "");
        result = result.replace(" ", "");

        return result.trim();
    }
}
