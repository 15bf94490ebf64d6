/*
 * Breaks text so that no run of non-whitespace characters grows past a length limit.
 */
package ru.zalnera.cashregister.ui.util;

public enum TextUtil {
    ;

    private static final String WORD_WRAP_STRING = "\n";

    /**
     * Разбивает слова до maxWordLength длинной.
     */
    public static String splitLongWords(String text, int maxWordLength) {
        StringBuilder r = new StringBuilder(text.length() + 4);
        StringBuilder word = new StringBuilder(text.length());

        for (char c : text.toCharArray()) {
            // Whitespace is copied as is and ends the current word.
            if (Character.isWhitespace(c)) {
                r.append(word);
                r.append(c);
                word.setLength(0);
            } else {
                word.append(c);
                // A word is cut once it reaches maxWordLength+1 characters. With a limit of 3,
                // "abcdefg" builds "abcd", which is flushed with a newline, leaving "efg", so the
                // result is "abcd\nefg".
                if (word.length() > maxWordLength) {
                    r.append(word);
                    r.append(WORD_WRAP_STRING);
                    word.setLength(0);
                }
            }
        }

        // Flushes the last word, which has no trailing whitespace to trigger the flush.
        r.append(word);

        return r.toString();
    }
}
