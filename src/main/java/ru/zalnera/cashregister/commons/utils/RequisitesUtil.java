/*
 * Checks whether a string is a well-formed taxpayer number (ИНН) of 10 or 12 digits by recomputing
 * its check digits. Each check digit is a weighted sum of the digits before it, taken modulo 11
 * and then modulo 10. The input is valid only if every check digit matches.
 */
package ru.zalnera.cashregister.commons.utils;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Утилита для работы с реквизитами
 */
public final class RequisitesUtil {
    private RequisitesUtil() {
    }

    /**
     * Метод валидации ИНН
     */
    public static boolean isValidINN(@Nullable String inn) {
        try {
            // Null and empty input are rejected here, so the later length and index calls never
            // see null. isNumericSpace lets through only digits and spaces.
            if (StringUtils.isEmpty(inn) || !StringUtils.isNumericSpace(inn))
                return false;

            // Any other length, such as 11, is rejected before indexing, so the fixed indexes
            // below stay in range.
            if (inn.length() != 10 && inn.length() != 12)
                return false;

            char[] innArray = inn.toCharArray();

            if (inn.length() == 10) {
                // Example: for "1234567890" the weighted sum of the first nine digits is 279, and
                // 279 % 11 is 4, so only "1234567894" passes. A remainder of 10 becomes check
                // digit 0.
                int dgt10 = (2 * Character.getNumericValue(innArray[0])
                        + 4 * Character.getNumericValue(innArray[1])
                        + 10 * Character.getNumericValue(innArray[2])
                        + 3 * Character.getNumericValue(innArray[3])
                        + 5 * Character.getNumericValue(innArray[4])
                        + 9 * Character.getNumericValue(innArray[5])
                        + 4 * Character.getNumericValue(innArray[6])
                        + 6 * Character.getNumericValue(innArray[7])
                        + 8 * Character.getNumericValue(innArray[8])) % 11 % 10;
                return Character.getNumericValue(innArray[9]) == dgt10;
            } else {
                // The 12-digit form has two check digits; this sum covers the first ten digits and
                // must equal the eleventh.
                int dgt11 = (7 * Character.getNumericValue(innArray[0])
                        + 2 * Character.getNumericValue(innArray[1])
                        + 4 * Character.getNumericValue(innArray[2])
                        + 10 * Character.getNumericValue(innArray[3])
                        + 3 * Character.getNumericValue(innArray[4])
                        + 5 * Character.getNumericValue(innArray[5])
                        + 9 * Character.getNumericValue(innArray[6])
                        + 4 * Character.getNumericValue(innArray[7])
                        + 6 * Character.getNumericValue(innArray[8])
                        + 8 * Character.getNumericValue(innArray[9])) % 11 % 10;

                // This sum also includes the eleventh digit, itself a check digit, and must equal
                // the twelfth.
                int dgt12 = (3 * Character.getNumericValue(innArray[0])
                        + 7 * Character.getNumericValue(innArray[1])
                        + 2 * Character.getNumericValue(innArray[2])
                        + 4 * Character.getNumericValue(innArray[3])
                        + 10 * Character.getNumericValue(innArray[4])
                        + 3 * Character.getNumericValue(innArray[5])
                        + 5 * Character.getNumericValue(innArray[6])
                        + 9 * Character.getNumericValue(innArray[7])
                        + 4 * Character.getNumericValue(innArray[8])
                        + 6 * Character.getNumericValue(innArray[9])
                        + 8 * Character.getNumericValue(innArray[10])) % 11 % 10;

                return Character.getNumericValue(innArray[10]) == dgt11 &&
                        Character.getNumericValue(innArray[11]) == dgt12;
            }
        } catch (Exception ex) {
            // Any runtime failure during the check is reported as an invalid number instead of
            // being thrown.
            return false;
        }
    }
}
