/*
 * Fails with a fixed message when the checked field's text is blank, as PlainUtils.isBlank judges
 * it.
 */
package ru.zalnera.cashregister.ui.widget.validators;

import com.jfoenix.validation.base.ValidatorBase;

import ru.zalnera.cashregister.ui.widget.controls.textFields.ValidatedTextField;
import ru.zalnera.cashregister.utils.PlainUtils;

public class IsNotBlankValidator extends ValidatorBase {

    @Override
    protected void eval() {
        // Casts the source to ValidatedTextField, which ValidatedTextField.validate sets as source
        // when none is given.
        String text = ((ValidatedTextField)srcControl.getValue()).getText();

        if (PlainUtils.isBlank(text)) {
            hasErrors.set(true);
            message.setValue("Поле не может быть пустым");
        } else {
            hasErrors.set(false);
        }
    }
}
