/*
 * Checks how a MaskTextField turns typed digits into a "+7 (XXX) XXX-XX-XX" phone display and how
 * backspace edits it. Each test builds a shown field, sends raw key events to it, and packs the
 * plain text, the shown text and the caret position into one string for a single assertion.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import org.junit.jupiter.api.Test;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.testutil.Fx;
import ru.zalnera.cashregister.utils.PhoneUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MaskTextFieldTest {

    @Test
    void typedDigitsAreShownInTheMaskAndTheShownNumberPassesThePhoneCheck() throws Exception {
        String result = Fx.call(() -> {
            MaskTextField field = shown();
            // The input holds twelve digits. The letter and the dash are dropped, the first ten
            // digits 9001234567 fill the mask, and the trailing 8 and 9 do not fit.
            type(field, "9a0-0123456789");
            String text = field.getText();
            // toPlainPhoneNumber gives the shown number as 79001234567, with the leading 7.
            return field.getPlainText() + "|" + text + "|" + PhoneUtils.isValidPhoneNumber(text)
                    + "|" + PhoneUtils.toPlainPhoneNumber(text);
        });
        // Non-digits are dropped and an eleventh digit does not fit.
        assertEquals("9001234567|+7 (900) 123-45-67|true|79001234567", result);
    }

    @Test
    void backspaceStepsOverTheSeparatorsAndRemovesTheDigitBeforeTheCaret() throws Exception {
        String result = Fx.call(() -> {
            MaskTextField field = shown();
            // Four digits show as "+7 (900) 1".
            field.setPlainText("9001");
            StringBuilder states = new StringBuilder(field.getText());
            // After ") " a backspace leaves the digits as they are and moves the caret past ")".
            field.positionCaret(9);
            backspace(field);
            states.append('|').append(field.getText()).append(':').append(field.getCaretPosition());
            // With the caret at 7, the digit before it is the last 0 of "900". Plain text becomes
            // 901, which is shown as "+7 (901" with no closing bracket.
            backspace(field);
            states.append('|').append(field.getText()).append(':').append(field.getPlainText());
            // From the end, a backspace drops the last digit, 1, leaving "+7 (90".
            field.end();
            backspace(field);
            states.append('|').append(field.getText());
            // Empty plain text leaves the field empty, without even the "+7 (" prefix.
            field.setPlainText("");
            states.append('|').append(field.getText());
            return states.toString();
        });
        assertEquals("+7 (900) 1|+7 (900) 1:7|+7 (901:901|+7 (90|", result);
    }

    /**
     * The field is put in a scene and styled so that its skin exists before any key event is sent.
     */
    private static MaskTextField shown() {
        MaskTextField field = new MaskTextField();
        new Scene(new StackPane(field));
        field.applyCss();
        return field;
    }

    /**
     * Each character goes as a KEY_TYPED event with an undefined key code, so the field has only
     * the character to go by.
     */
    private static void type(MaskTextField field, String chars) {
        for (char c : chars.toCharArray()) {
            Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                    false, false, false, false));
        }
    }

    /**
     * Backspace goes as a KEY_PRESSED event with the BACK_SPACE code and no character.
     */
    private static void backspace(MaskTextField field) {
        Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.BACK_SPACE,
                false, false, false, false));
    }
}
