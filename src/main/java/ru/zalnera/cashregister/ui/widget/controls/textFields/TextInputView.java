/*
 * Builds an input with a title label that shows while the field is focused or filled. A hint label
 * with the same text is shown instead while the field is empty and unfocused. Focus changes on the
 * inner field notify App.fireKeyboardEvent and switch the view between its active and inactive
 * background style classes. showError and clearError swap in error classes and track that state in
 * hasError. A read-only view pins its text to the last value given to setText.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.utils.PlainUtils;

public class TextInputView extends Pane {

    private Label titleLabel;
    private Label hintLabel;
    private TextField textField;

    /**
     * Makes showError and clearError apply their style swaps only on a real change of state.
     */
    private boolean hasError = false;
    /**
     * Last text passed to setText, never null. A read-only view restores the field to this value
     * on any other change.
     */
    private String initText = "";

    public TextInputView() {
        this.getStylesheets().add(getClass().getResource("/css/controls/text-input-field.css").toExternalForm());
        // setAll replaces every style class, so the view carries exactly one background class at a
        // time.
        this.getStyleClass().setAll("inactive-background");

        textField = initTextField();
        textField.getStyleClass().setAll("content");
        textField.setAlignment(Pos.BOTTOM_LEFT);
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            App.fireKeyboardEvent(newValue);
            refreshFocus(newValue);
        });
        this.getChildren().add(textField);

        titleLabel = new Label();
        titleLabel.getStyleClass().setAll("title");
        this.getChildren().add(titleLabel);

        hintLabel = new Label();
        hintLabel.getStyleClass().setAll("hint");
        // Clicking the hint passes focus to the inner field through the overridden requestFocus.
        hintLabel.setOnMouseClicked(event -> this.requestFocus());

        // If the field from initTextField starts empty and unfocused, the view starts with the
        // hint shown and the title hidden.
        if (!textField.isFocused() && PlainUtils.isEmpty((textField.getText()))) {
            showHint();
        }

    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The field spans the whole view, so a click anywhere along the underline reaches it.
        textField.resize(getWidth(), textField.getHeight());
    }

    /**
     * Subclasses may override this to supply another TextField. It runs from this constructor,
     * before a subclass's own field initializers have run.
     */
    protected TextField initTextField() {
        return new TextField();
    }

    private void refreshFocus(boolean isFocused) {
        // An empty field that loses focus goes back to the hint; a filled one keeps its title.
        if (!isFocused) {
            if (PlainUtils.isEmpty(textField.getText())) {
                showHint();
            }
            this.getStyleClass().setAll("inactive-background");
        } else {
            hideHint();
            this.getStyleClass().setAll("active-background");
        }
    }

    public void showError() {
        if (!hasError) {
            this.getStyleClass().setAll("error-background");
            textField.getStyleClass().setAll("content_error");
            hasError = true;
        }
    }

    public void clearError() {
        if (hasError) {
            this.getStyleClass().remove("error-background");
            // Clearing always restores the active background whatever the focus state; the next
            // focus loss switches it to inactive.
            this.getStyleClass().setAll("active-background");
            textField.getStyleClass().setAll("content");
            hasError = false;
        }
    }

    private void showHint() {

        titleLabel.setVisible(false);

        // The check is needed because JavaFX throws when the same node is added to a children list
        // twice.
        if (!this.getChildren().contains(hintLabel)) {
            this.getChildren().add(hintLabel);
        }
    }

    private void hideHint() {
        titleLabel.setVisible(true);
        this.getChildren().remove(hintLabel);
    }

    private void hideCaret() {
        // Uses the JavaFX CSS property -fx-display-caret to hide the caret.
        textField.setStyle("-fx-display-caret: false;");
    }

    public StringProperty getTextProperty() {
        return textField.textProperty();
    }

    public ReadOnlyBooleanProperty getFocusedProperty() {
        return textField.focusedProperty();
    }

    @Override
    public void requestFocus() {
        textField.requestFocus();
    }

    public void setEditable(boolean editable) {
        // Only false has an effect; passing true does not undo an earlier false.
        if (!editable) {
            // Any text change that differs from initText is reverted. setText updates initText
            // before setting the field, so only setText can change a read-only view.
            textField.textProperty().addListener((observable, oldValue, newValue) -> {
                if (!newValue.equals(initText)) {
                    textField.setText(initText);
                }
            });

            hideCaret();
            textField.setEditable(false);
        }
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
        hintLabel.setText(title);
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        // Puts the caret after the last character: "abc" gives position 3, and null gives 0.
        setText(text, (text == null) ? 0 : text.length());
    }

    public void setText(String text, int caretPosition) {
        initText = (text == null) ? "" : text;
        textField.setText(initText);
        textField.positionCaret(caretPosition);

        // Non-empty text hides the hint. Empty text does not bring it back; that happens on the
        // next focus loss.
        if (initText.length() > 0) {
            hideHint();
        }
    }

    public void setTextFormatter(TextFormatter<?> value) {
        textField.setTextFormatter(value);
    }
}
