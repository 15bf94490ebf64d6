package ru.zalnera.cashregister.ui.widget.controls.textFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Skin;

import com.jfoenix.validation.base.ValidatorBase;

/**
 * Text field checked by a chain of validators; the first validator that fails becomes the active
 * one, and the skin shows its message under the field.
 */
public class ValidatedTextField extends CustomTextField {

    private final List<ValidatorBase> validators = new ArrayList<>();
    private final ReadOnlyObjectWrapper<ValidatorBase> activeValidator = new ReadOnlyObjectWrapper<>(this, "activeValidator");

    public void setValidators(ValidatorBase... validators) {
        // Replaces the whole chain; the active validator stays as it was until the next validate.
        this.validators.clear();
        this.validators.addAll(Arrays.asList(validators));
    }

    /**
     * Runs the validators in order and stops at the first error.
     *
     * @return true when every validator passes
     */
    public boolean validate() {
        for (ValidatorBase validator : validators) {
            // A validator without a control is bound to this field on first use; one already bound
            // to another control keeps that control.
            if (validator.getSrcControl() == null) {
                validator.setSrcControl(this);
            }
            validator.validate();
            if (validator.getHasErrors()) {
                activeValidator.set(validator);
                return false;
            }
        }
        // No active validator once every validator passes.
        activeValidator.set(null);
        return true;
    }

    public void resetValidation() {
        // Drops the error style a failed validate left on the field, without running any
        // validator.
        pseudoClassStateChanged(ValidatorBase.PSEUDO_CLASS_ERROR, false);
        activeValidator.set(null);
    }

    public ReadOnlyObjectProperty<ValidatorBase> activeValidatorProperty() {
        return activeValidator.getReadOnlyProperty();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ValidatedTextFieldSkin(this);
    }
}
