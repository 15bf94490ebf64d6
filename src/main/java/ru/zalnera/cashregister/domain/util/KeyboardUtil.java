/*
 * Converts text typed with the Russian keyboard layout into what the same keys give in the English
 * layout, and tests text for Russian-layout characters, both by looking characters up in two
 * index-aligned layout strings held in a static map. It also reports whether a JavaFX key event's
 * code is a digit or letter key.
 */
package ru.zalnera.cashregister.domain.util;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class KeyboardUtil {
    private static final Map<LayoutMapperLang, String> SYMBOLS_MAP = new HashMap<>();

    static {
        // Both layouts list the same physical keys in the same order, so a character's index maps it across layouts
        SYMBOLS_MAP.put(LayoutMapperLang.ENG, "qwertyuiop[]asdfghjkl;'zxcvbnm,./QWERTYUIOP{}ASDFGHJKL:\"ZXCVBNM<>?");
        SYMBOLS_MAP.put(LayoutMapperLang.RUS, "йцукенгшщзхъфывапролджэячсмитьбю.ЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЯЧСМИТЬБЮ,");
    }

    /**
     * Throwing here blocks instantiation even through reflection; all methods are static.
     */
    private KeyboardUtil() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public static String mapStrRusToEng(CharSequence toMap) {
        String eng = SYMBOLS_MAP.get(LayoutMapperLang.ENG);
        String rus = SYMBOLS_MAP.get(LayoutMapperLang.RUS);
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < toMap.length(); i++) {
            char ch = toMap.charAt(i);

            if (!Character.isDigit(ch)) {
                // indexOf returns the first position, so 'й' (index 0) becomes 'q' and a '.'
                // (index 32) becomes '/'; characters absent from the RUS string, such as Latin
                // letters, pass through unchanged.
                int idx = rus.indexOf(ch);
                if (idx != -1) {
                    ch = eng.charAt(idx);
                }
            }
            result.append(ch);
        }
        return result.toString();
    }

    public static boolean hasRusLetters(CharSequence s) {
        String rus = SYMBOLS_MAP.get(LayoutMapperLang.RUS);

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // '.' and ',' are in the RUS string too, so "1.5" counts as having Russian letters.
            if (!Character.isDigit(ch) && rus.indexOf(ch) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDigit(KeyEvent event) {
        // A null event or a null key code yields false rather than an exception.
        if (event != null && event.getCode() != null) {
            KeyCode code = event.getCode();
            return code.isDigitKey();
        } else {
            return false;
        }
    }

    public static boolean isLetter(KeyEvent event) {
        if (event != null && event.getCode() != null) {
            KeyCode code = event.getCode();
            return code.isLetterKey();
        } else {
            return false;
        }
    }

    public enum LayoutMapperLang {
        ENG(58, 125), RUS(1024, 1103);

        final int letterCodeFrom;
        final int letterCodeTo;

        LayoutMapperLang(int letterCodeFrom, int letterCodeTo) {
            this.letterCodeFrom = letterCodeFrom;
            this.letterCodeTo = letterCodeTo;
        }
    }
}
