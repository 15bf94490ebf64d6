/*
 * Shows the message of the control's active validator as a label below the field, and clears it as
 * soon as the text changes. Validation reruns 500 ms after the last edit.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import javafx.animation.PauseTransition;
import javafx.scene.control.Label;
import javafx.util.Duration;


public class ValidatedTextFieldSkin extends CustomTextFieldSkin {

    private final ValidatedTextField control;

    public ValidatedTextFieldSkin(ValidatedTextField control) {
        super(control);
        this.control = control;

        control.activeValidatorProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                showError(newValue.getMessage());
            } else {
                hideError();
            }
        });

        PauseTransition pause = new PauseTransition(Duration.millis(500));
        control.textProperty().addListener((observable, oldValue, newValue) -> {
            hideError();
            // Each change resets the handler and restarts the same pause. A burst of typing within
            // 500 ms therefore ends in a single validate call.
            pause.setOnFinished((event) -> control.validate());
            pause.playFromStart();
        });
    }

    public void showError(String message) {
        control.setBottom(new Label(message));
    }

    public void hideError() {
        control.resetValidation();
        control.setBottom(null);
    }

}
