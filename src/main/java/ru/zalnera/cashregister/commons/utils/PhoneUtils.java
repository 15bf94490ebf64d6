/*
 * Checks phone numbers after stripping the punctuation commonly typed around them.
 */
package ru.zalnera.cashregister.commons.utils;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public final class PhoneUtils {
    private static final String PHONE_REG_EXP = "^(\\+?7|8)?(\\d{10})$";

    private PhoneUtils() {
    }

    /**
     * The plain form must be ten digits, optionally preceded by 7 or 8: "+7 (900) 123-45-67"
     * becomes "79001234567" and passes.
     */
    public static boolean isValidPhoneNumber(@Nullable String phoneNumber) {
        if (phoneNumber == null) return false;
        Pattern pattern = Pattern.compile(PHONE_REG_EXP);
        return pattern.matcher(toPlainPhoneNumber(phoneNumber)).find();
    }

    /**
     * Drops one leading plus sign, then every bracket, dash and space; a null argument throws.
     */
    public static String toPlainPhoneNumber(String phoneNumber) {
        String plainPhoneNumber = phoneNumber;
        if (phoneNumber.startsWith("+")) {
            plainPhoneNumber = plainPhoneNumber.substring(1, phoneNumber.length());
        }
        return plainPhoneNumber.replace("(", "")
                .replace(")", "")
                .replace("-", "")
                .replace(" ", "")
                .trim();
    }
}
