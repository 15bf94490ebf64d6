/*
 * Final dialog fragment built from the ConfirmActionDialog layout; the base class adds the
 * fxml/dialog/ prefix.
 */
package ru.zalnera.cashregister.ui.dialog;

import javafx.scene.layout.Pane;

/**
 * Dialog for confirm some action.
 */
public final class ConfirmActionDialog extends AbstractDialog {

    public ConfirmActionDialog(Pane parentPane) {
        super(parentPane, "ConfirmActionDialog");
    }
}
