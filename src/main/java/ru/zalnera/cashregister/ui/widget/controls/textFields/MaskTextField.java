package ru.zalnera.cashregister.ui.widget.controls.textFields;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TextField;

/**
 * Phone field: the user types only the ten digits after +7, and the field shows them in the mask,
 * for example "9001234567" is shown as "+7 (900) 123-45-67". The mask's separators are shown only up
 * to the last typed digit, so an empty field shows its prompt text.
 */
public class MaskTextField extends TextField {

    private static final String MASK = "+7 (###) ###-##-##";
    private static final char DIGIT = '#';
    private static final int DIGITS_COUNT = 10;

    private final StringProperty plainText = new SimpleStringProperty(this, "plainText", "");

    public MaskTextField() {
        // Every change of plainText, setPlainText included, rewrites the shown text; setting an
        // equal value fires nothing.
        plainText.addListener((observable, oldValue, newValue) -> setText(format(newValue)));
    }

    public String getPlainText() {
        return plainText.get();
    }

    public void setPlainText(String plainText) {
        this.plainText.set(plainText);
    }

    /**
     * Every edit (typing, deleting, pasting) goes through here: the digits of the replaced range
     * are swapped for the digits of the new text, and the field is shown again through the mask.
     */
    @Override
    public void replaceText(int start, int end, String text) {
        String plain = getPlainText();
        // Shown positions become digit counts: position 8 in "+7 (900) 1" has 3 digits before it,
        // since the 7 of +7 is no digit place. A position past the typed digits maps to their end.
        int from = Math.min(digitsBefore(start), plain.length());
        int to = Math.min(digitsBefore(end), plain.length());
        // Separators and letters in the new text are dropped: pasting "900-12" inserts "90012".
        String inserted = text.replaceAll("\\D", "");

        String newPlain = plain.substring(0, from) + inserted + plain.substring(to);
        // Only the first ten digits are kept, so inserting into a full field pushes its last
        // digits out.
        if (newPlain.length() > DIGITS_COUNT) {
            newPlain = newPlain.substring(0, DIGITS_COUNT);
        }
        setPlainText(newPlain);

        // The caret goes after the last inserted digit, mapped back through the mask: 3 digits
        // give "+7 (900", caret 7. With no digits it goes to 0, as format of an empty string is
        // empty.
        int caretDigits = Math.min(from + inserted.length(), newPlain.length());
        int caret = caretDigits == 0 ? 0 : format(newPlain.substring(0, caretDigits)).length();
        selectRange(caret, caret);
    }

    /**
     * Counts the digit places of the mask before a position of the shown text.
     */
    private int digitsBefore(int position) {
        int count = 0;
        for (int i = 0; i < position && i < MASK.length(); i++) {
            if (MASK.charAt(i) == DIGIT) {
                count++;
            }
        }
        return count;
    }

    private static String format(String plain) {
        StringBuilder text = new StringBuilder();
        int digit = 0;
        // Stops after the last typed digit: "900" gives "+7 (900", without ") ".
        for (int i = 0; i < MASK.length() && digit < plain.length(); i++) {
            char maskChar = MASK.charAt(i);
            if (maskChar == DIGIT) {
                text.append(plain.charAt(digit++));
            } else {
                text.append(maskChar);
            }
        }
        return text.toString();
    }
}
