/*
 * JFoenix validator that marks the ValidatedTextField's text as an error when java.net.URL cannot
 * parse it, setting an error message only in that case.
 */
package ru.zalnera.cashregister.ui.widget.validators;

import com.jfoenix.validation.base.ValidatorBase;

import java.net.MalformedURLException;
import java.net.URL;

import ru.zalnera.cashregister.ui.widget.controls.textFields.ValidatedTextField;

public class HostValidator extends ValidatorBase {

    @Override
    protected void eval() {
        String host = ((ValidatedTextField)srcControl.getValue()).getText();

        try {
            new URL(host);
            hasErrors.set(false);

        } catch (MalformedURLException e) {
            hasErrors.set(true);
            message.setValue("Введен некорректный хост");
        }
    }
}
