/*
 * Sets up a search field with a search icon on the left. A small close icon is added on the right
 * only while the field has focus.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import javafx.scene.layout.Pane;

public class SearchTextField extends CustomTextField {

    public SearchTextField() {
        getStyleClass().add("search-text-field");

        Pane leftPane = new Pane();
        leftPane.getStyleClass().add("search-icon");
        setLeft(leftPane);

        Pane closeButton = new Pane();
        closeButton.getStyleClass().add("close-icon-small");

        closeButton.setOnMouseReleased((event) -> {
            setText("");
            // Moving focus to the parent takes it off this field. The focus listener below then
            // removes the close icon again.
            getParent().requestFocus();
        });

        focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                addRightChild(closeButton);
            } else {
                removeRightChild(closeButton);
            }
        });
    }

}
