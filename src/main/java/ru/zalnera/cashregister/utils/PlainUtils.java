/*
 * Null-tolerant emptiness checks plus an abbreviation builder that makes a short uppercase tag
 * from a name, rejecting blank input.
 */
package ru.zalnera.cashregister.utils;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlainUtils {
    private static final Logger LOG = LoggerFactory.getLogger(PlainUtils.class);

    public static final String EMPTY = "";

    private PlainUtils() throws RuntimeException {
        throw new RuntimeException();
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * Trims first, so whitespace-only strings count as blank, unlike isEmpty.
     */
    public static boolean isBlank(@Nullable String val) {
        return val == null || isEmpty(val.trim());
    }

    public static String getAbbreviation(String s) throws IllegalArgumentException {
        if (isBlank(s)) {
            String err ="Argument string cannot be empty or null!";
            LOG.error(err);
            throw new IllegalArgumentException(err);
        }

        StringBuilder result = new StringBuilder();
        // Splitting on single spaces keeps empty pieces between repeated spaces, which the loop
        // below skips.
        String[] words = s.split(" ");

        if (words.length == 1) {
            String word = words[0];

            switch (word.length()) {
                case 0: return "??";
                // A one-letter word is doubled, e.g. "a" gives "AA", and a two-letter word is just
                // uppercased.
                case 1: return (word + word).toUpperCase();
                case 2: return word.toUpperCase();

                default:
                    // Three or more letters give the first and third characters, e.g. "Coffee"
                    // gives "CF".
                    return result.append(word.charAt(0)).append(word.charAt(2))
                            .toString()
                            .toUpperCase();
            }
        }

        // With two or more pieces, the first letters of the first two are used, e.g. "Green Tea
        // Large" gives "GT", while "a  b" splits into "a", "" and "b" and gives only "A".
        for (int i = 0; i < 2; i++) {
            String word = words[i];

            if (word.length() > 0)
                result.append(word.charAt(0));
        }

        return result.toString().toUpperCase();
    }
}
