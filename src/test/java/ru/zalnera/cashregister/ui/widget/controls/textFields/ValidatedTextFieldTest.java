/*
 * Checks which validator becomes active and what message label sits under a settings text field
 * after each validation. The field is given a not-blank validator and a host validator, and the
 * test also checks that resetting validation clears both. Each step's result is packed into one
 * string and compared at the end.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import com.jfoenix.validation.base.ValidatorBase;

import ru.zalnera.cashregister.testutil.Fx;
import ru.zalnera.cashregister.ui.widget.validators.HostValidator;
import ru.zalnera.cashregister.ui.widget.validators.IsNotBlankValidator;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ValidatedTextFieldTest {

    @BeforeAll
    static void preferences() throws Exception {
        Prefs.install();
    }

    @Test
    void theFirstFailingValidatorBecomesActiveAndItsMessageIsShownUnderTheField() throws Exception {
        String result = Fx.call(() -> {
            // The UTM host field of the EGAIS settings, with the validators its controller sets.
            SettingsTextField field = new SettingsTextField();
            field.setValidators(new IsNotBlankValidator(), new HostValidator());
            // Node.applyCss is a no-op for a node outside a scene, so the field is placed in one
            // first.
            new Scene(new StackPane(field));
            field.applyCss();

            StringBuilder states = new StringBuilder();
            for (String text : new String[]{" ", "127.0.0.1", "http://127.0.0.1:8080"}) {
                field.setText(text);
                // Each round appends the validate() result, the active validator's simple name and
                // the error text, ending with '|'.
                states.append(field.validate()).append(' ').append(state(field)).append('|');
            }
            field.setText("");
            field.validate();
            // The empty text fails validation first, so the final "null null" shows that
            // resetValidation removes both the active validator and its label.
            field.resetValidation();
            states.append(state(field));
            return states.toString();
        });
        assertEquals("false IsNotBlankValidator Поле не может быть пустым|"
                + "false HostValidator Введен некорректный хост|"
                + "true null null|"
                + "null null", result);
    }

    private static String state(ValidatedTextField field) {
        ValidatorBase active = field.activeValidatorProperty().get();
        // The message is read from the field's bottom node, which must then be a Label; null means
        // no message is shown.
        Label error = (Label) field.getBottom();
        return (active == null ? "null" : active.getClass().getSimpleName())
                + " " + (error == null ? "null" : error.getText());
    }
}
