/*
 * Keeps a numeric amount as text in inputText, rebuilds it on each digit, comma, delete or clear
 * action, and posts the result to the bus as a NumpadInputEvent so listeners can display it. The
 * integer part is rerun through AmountUtils.format with the configured DecimalFormat, and the
 * fraction after the comma is cut to two digits. onCreate must run first: it reads the bundle,
 * calls reset to post the starting text and subscribes to the clearInput bus event.
 */
package ru.zalnera.cashregister.ui.controller.custom;

import java.text.DecimalFormat;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.NumpadInputEvent;
import ru.zalnera.cashregister.utils.PlainUtils;

/**
 * A numpad. A simple numpad with digits action, backspace and dot insertion buttons.
 */
@Deprecated
public class NumPadController extends Controller {

    /**
     * The starting value of the numeric input.
     */
    public static final String EXTRA_VALUE = "EXTRA_VALUE";

    /**
     * Whether decimal dot insertion button is available.
     */
    public static final String EXTRA_DOT_ENABLE = "EXTRA_DOT_ENABLE";

    /**
     * Whether amount formatter should be used.
     */
    public static final String EXTRA_ENABLE_AMOUNT_FORMATTER = "EXTRA_ENABLE_AMOUNT_FORMATTER";

    @FXML
    private Button btnDot;

    /**
     * Formatter handed to AmountUtils.format, set from the bundle flag in onCreate or through
     * setDefaultFormatter.
     */
    private DecimalFormat format;
    /**
     * Current input as displayed, possibly holding spaces; getValueText treats a null value as
     * empty.
     */
    private String inputText;
    /**
     * Starting text from EXTRA_VALUE, restored by every reset.
     */
    private String initText;

    @Override
    public void onCreate(@NotNull Bundle bundle)
    {
        super.onCreate(bundle);
        btnDot.setVisible(bundle.getBoolean(EXTRA_DOT_ENABLE));
        initText = bundle.getString(EXTRA_VALUE);
        if (bundle.getBoolean(EXTRA_ENABLE_AMOUNT_FORMATTER)) {
            // Without the flag, format keeps whatever setDefaultFormatter last stored.
            setDefaultFormatter(AmountUtils.getDefaultFormatter());
        }

        reset();

        // clearInput empties the stored text but posts "0", so the display shows zero while the
        // next digit starts from an empty string.
        watch(getBus().toPlainObservable("clearInput")
                .subscribe(plainEvent -> {
                    inputText = "";
                    getBus().post(new NumpadInputEvent("0"));
                })
        );
    }

    /**
     * Replaces the text without posting an event, so listeners only see it after the next keypad
     * action.
     */
    public void setInputText(String text){
        inputText = text;
    }

    @Override
    public void reset()
    {
        super.reset();
        inputText = initText;
        getBus().post(new NumpadInputEvent(inputText));
    }

    /**
     * Strips spaces so that length checks and reformatting see only digits and the comma; null
     * yields an empty string.
     */
    private String getValueText()
    {
        if (inputText != null) {
            return inputText.replace(" ", "");
        } else {
            return "";
        }
    }

    public void onDigitClick(ActionEvent actionEvent)
    {
        // The clicked button's own text is used as the digit, and the updated text is posted
        // afterwards.
        onDigitClick(((Button) actionEvent.getSource()).getText());
        getBus().post(new NumpadInputEvent(inputText));
    }

    public void onDotClick()
    {
        String text = getValueText();
        // A second comma is ignored.
        if (text.contains(",")) {
            return;
        }
        if (PlainUtils.isEmpty(text)) text = "0";
        // Empty input becomes "0" before formatting, so a dot on empty input produces a formatted
        // zero followed by a comma.
        text = AmountUtils.format(text, format, false, false);
        inputText = text + ",";
        getBus().post(new NumpadInputEvent(inputText));
    }

    public void onDeleteClick()
    {
        String amountStr = getValueText();
        // Drops the last character; a single character becomes "0", and empty input stays empty.
        if (amountStr.length() > 1) {
            amountStr = amountStr.substring(0, amountStr.length() - 1);
        } else {
            if (amountStr.length() == 1) {
                amountStr = "0";
            }
        }
        // Java's split drops trailing empty parts, so "12,5" shortened to "12," yields one part
        // and keeps only the reformatted integer plus the comma; any fraction is appended
        // unchanged.
        if (amountStr.contains(",")) {
            String[] values = amountStr.split(",");
            inputText = AmountUtils.format(values[0], format, false, false) + ",";
            if (values.length == 2) {
                inputText += values[1];
            }
        } else {
            // Without a comma the shortened text is stored as is, without reformatting.
            inputText = amountStr;
        }
        getBus().post(new NumpadInputEvent(inputText));
    }

    private void onDigitClick(String digit)
    {
        // Input longer than 12 characters, not counting spaces, accepts no more digits.
        if (getValueText().length() > 12) return;
        String amountStr = getValueText() + digit;
        if (amountStr.contains(",")) {
            String[] values = amountStr.split(",");
            // Example: "12,34" plus "5" splits into "12" and "345"; the integer part is
            // reformatted and the fraction is cut to "34".
            if (values.length == 2) {
                amountStr = AmountUtils.format(values[0], format, false, false) + "," + values[1].substring(0, Math.min(2, values[1].length()));
            }
        } else {
            amountStr = AmountUtils.format(amountStr, format, false, false);
        }
        inputText = amountStr;
    }

    public void setDefaultFormatter(DecimalFormat defaultFormatter)
    {
        format = defaultFormatter;
    }

}
