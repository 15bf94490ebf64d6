/*
 * Small null-tolerant string helpers: a blank check, joining, and stripping leading zeros.
 */
package ru.zalnera.cashregister.commons.utils;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Класс общих методов для работы со String
 */
public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(@Nullable String str) {
        // Whitespace-only strings count as empty, so "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static String join(CharSequence separator, Iterable<? extends CharSequence> list) {
        Objects.requireNonNull(separator);
        Objects.requireNonNull(list);
        StringBuilder result = new StringBuilder();
        CharSequence tmpSeparator = "";
        for (CharSequence item : list) {
            // The separator is written before every item except the first, so ["a","b"] with ", "
            // gives "a, b", and an empty list gives "".
            result.append(tmpSeparator).append(item);
            tmpSeparator = separator;
        }
        return result.toString();
    }

    public static String trimLeadingZeros(String text) {
        // Null becomes "" and surrounding whitespace is removed first, so " 007 " gives "7"; a
        // string of only zeros such as "000" is returned unchanged.
        String trimText = StringUtils.trimToEmpty(text);
        for (int i = 0; i < trimText.length(); i++) {
            if (trimText.charAt(i) != '0') {
                return trimText.substring(i);
            }
        }
        return trimText;
    }
}
