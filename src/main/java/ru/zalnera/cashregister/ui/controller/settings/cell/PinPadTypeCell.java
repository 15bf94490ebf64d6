/*
 * Shows a pin pad type from PinPadSettingsController with its upper-cased name and its description
 * as given, in its own PinPadTypeCell layout.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.AbstractCell;
import ru.zalnera.cashregister.ui.controller.settings.PinPadSettingsController;

public class PinPadTypeCell extends AbstractCell<PinPadSettingsController.Mode> {

    public PinPadTypeCell() {
        super("fxml/cell/PinPadTypeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final PinPadSettingsController.Mode item) {
        // Both labels are rewritten on each call, so no text from an earlier item remains;
        // toUpperCase follows the default locale.
        lblName.setText(item.getName().toUpperCase());
        lblDescription.setText(item.getDescription());
        return root;
    }
}
