/*
 * Shows the description as prompt text, and also as a floating label on top whenever the field is
 * focused or holds text. The label is removed when the field is neither focused nor filled, or
 * when the description is empty. Description, text and focus changes each re-check this condition.
 * The text and focus listeners create a label only when none is shown yet, while a description
 * change always replaces it.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;

import ru.zalnera.cashregister.utils.PlainUtils;

public class SettingsTextField extends ValidatedTextField {

    private final StringProperty description = new SimpleStringProperty();

    public SettingsTextField() {
        description.addListener((observable, oldValue, newValue) -> {
            setPromptText(newValue);

            if (PlainUtils.isNotEmpty(newValue)) {
                if (isFocused() || PlainUtils.isNotEmpty(getText())) {
                    // Replacing any label already on top lets a changed description appear at
                    // once, even while the field is focused or filled.
                    setTop(new Label(newValue));
                }
            } else {
                setTop(null);
            }

        });

        textProperty().addListener((observable, oldValue, newValue) -> {
            if (isFocused() || PlainUtils.isNotEmpty((newValue))) {
                if ((getTop() == null) && PlainUtils.isNotEmpty(getDescription())) {
                    setTop(new Label(getDescription()));
                }
            } else if (!isFocused()) {
                setTop(null);
            }
        });

        focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if ((getTop() == null) && PlainUtils.isNotEmpty(getDescription())) {
                    setTop(new Label(getDescription()));
                }
            } else if (PlainUtils.isEmpty(getText())) {
                setTop(null);
            }
        });
        init();
    }

    private void init() {
        getStyleClass().add("settings-text-field");
    }

    public String getDescription() {
        return description.get();
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

}
