/*
 * Turns a JavaFX key event into the text the key would type in the English layout, so input typed
 * with the Russian layout reads as Latin characters. Shift is resolved first, uppercasing letter
 * keys or swapping a key's text for its shifted symbol from DECODE_DIGIT_KEY. The first character
 * of the result is then looked up in translitirator, which maps Russian-layout characters to the
 * English characters on the same keys.
 */
package ru.zalnera.cashregister.domain.util;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public final class Transliterator {
    /**
     * Maps each Russian-layout character, lowercase and uppercase, to the English-layout text of
     * the same key.
     */
    private static final Map<Character, String> translitirator = new HashMap<>();
    /**
     * Keyed by the unshifted key text, including some Russian letters that sit on English
     * punctuation keys, and valued by the symbol Shift gives in the English layout.
     */
    private static final Map<String, String> DECODE_DIGIT_KEY = new HashMap<>();
    static {
        DECODE_DIGIT_KEY.put("0", ")");
        DECODE_DIGIT_KEY.put("1", "!");
        DECODE_DIGIT_KEY.put("2", "@");
        DECODE_DIGIT_KEY.put("3", "#");
        DECODE_DIGIT_KEY.put("4", "$");
        DECODE_DIGIT_KEY.put("5", "%");
        DECODE_DIGIT_KEY.put("6", "^");
        DECODE_DIGIT_KEY.put("7", "&");
        DECODE_DIGIT_KEY.put("8", "*");
        DECODE_DIGIT_KEY.put("9", "(");

        DECODE_DIGIT_KEY.put(".", ">");
        DECODE_DIGIT_KEY.put(",", "<");
        DECODE_DIGIT_KEY.put("/", "?");
        DECODE_DIGIT_KEY.put(";", ":");
        DECODE_DIGIT_KEY.put("'", "\"");
        DECODE_DIGIT_KEY.put("[", "{");
        DECODE_DIGIT_KEY.put("]", "}");

        DECODE_DIGIT_KEY.put("-", "_");
        DECODE_DIGIT_KEY.put("=", "+");
        //Rus - Transliterator
        DECODE_DIGIT_KEY.put("ю", ">");
        DECODE_DIGIT_KEY.put("б", "<");
        DECODE_DIGIT_KEY.put("ж", ":");
        DECODE_DIGIT_KEY.put("э", "\"");
        DECODE_DIGIT_KEY.put("х", "{");
        DECODE_DIGIT_KEY.put("ъ", "}");
    }

    static {
        translitirator.put('й', "q");
        translitirator.put('ц', "w");
        translitirator.put('у', "e");
        translitirator.put('к', "r");
        translitirator.put('е', "t");
        translitirator.put('н', "y");
        translitirator.put('г', "u");
        translitirator.put('ш', "i");
        translitirator.put('щ', "o");
        translitirator.put('з', "p");
        translitirator.put('х', "[");
        translitirator.put('ъ', "]");

        translitirator.put('ф', "a");
        translitirator.put('ы', "s");
        translitirator.put('в', "d");
        translitirator.put('а', "f");
        translitirator.put('п', "g");
        translitirator.put('р', "h");
        translitirator.put('о', "j");
        translitirator.put('л', "k");
        translitirator.put('д', "l");
        translitirator.put('ж', ";");
        translitirator.put('э', "'");
        translitirator.put('ё', "\\");

        translitirator.put('я', "z");
        translitirator.put('ч', "x");
        translitirator.put('с', "c");
        translitirator.put('м', "v");
        translitirator.put('и', "b");
        translitirator.put('т', "n");
        translitirator.put('ь', "m");

        translitirator.put('б', ",");
        translitirator.put('ю', ".");
        translitirator.put('/', "/");

        translitirator.put('Й', "Q");
        translitirator.put('Ц', "W");
        translitirator.put('У', "E");
        translitirator.put('К', "R");
        translitirator.put('Е', "T");
        translitirator.put('Н', "Y");
        translitirator.put('Г', "U");
        translitirator.put('Ш', "I");
        translitirator.put('Щ', "O");
        translitirator.put('З', "P");
        translitirator.put('Х', "[");
        translitirator.put('Ъ', "]");

        translitirator.put('Ф', "A");
        translitirator.put('Ы', "S");
        translitirator.put('В', "D");
        translitirator.put('А', "F");
        translitirator.put('П', "G");
        translitirator.put('Р', "H");
        translitirator.put('О', "J");
        translitirator.put('Л', "K");
        translitirator.put('Д', "L");
        translitirator.put('Ж', ";");
        translitirator.put('Э', "\"");
        translitirator.put('Ё', "|");

        translitirator.put('Я', "Z");
        translitirator.put('Ч', "X");
        translitirator.put('С', "C");
        translitirator.put('М', "V");
        translitirator.put('И', "B");
        translitirator.put('Т', "N");
        translitirator.put('Ь', "M");

        translitirator.put('Б', "<");
        translitirator.put('Ю', ">");
    }

    private Transliterator() { }

    public static String getChar(KeyEvent evt) {
        // Enter and shortcut or Control combinations yield an empty string, so callers append
        // nothing for them.
        if (evt.getCode() == KeyCode.ENTER
                || evt.isShortcutDown()
                || evt.isControlDown()) {
            return "";
        }

        String text;

        if (evt.isShiftDown() && evt.getCode().isLetterKey()) {
            // toUpperCase uses the default locale; with Shift on a letter key whose text is "й",
            // this gives "Й", which the lookup below turns into "Q".
            text = evt.getText().toUpperCase();
        } else if (evt.isShiftDown() && DECODE_DIGIT_KEY.containsKey(evt.getText())) {
            // When the code is not a letter key, Shift with text "2" gives "@", and with text "ж"
            // gives ":", which translitirator does not hold and so is returned as is.
            text = DECODE_DIGIT_KEY.get(evt.getText());
        }else {
            text = evt.getText();
        }

        // Only the first character is looked up, and a hit replaces the whole text; empty text
        // skips the lookup and is returned empty.
        if (!text.isEmpty() && translitirator.containsKey(text.charAt(0)))
            text = translitirator.get(text.charAt(0));

        return text;
    }
}
