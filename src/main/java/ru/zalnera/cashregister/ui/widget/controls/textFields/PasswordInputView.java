/*
 * Returns a JavaFX PasswordField, which shows its text masked, from TextInputView's initTextField
 * hook.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class PasswordInputView extends TextInputView {

    @Override
    protected TextField initTextField() {
        return new PasswordField();
    }

}
