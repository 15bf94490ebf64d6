/*
 * Shows a pin pad check mode from PinPadCheckModeController by its upper-cased name, in its own
 * PinPadPrintModeCell layout; this class injects only a root and a name label.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.AbstractCell;
import ru.zalnera.cashregister.ui.controller.settings.PinPadCheckModeController;

public class PinPadPrintModeCell extends AbstractCell<PinPadCheckModeController.Mode> {

    public PinPadPrintModeCell() {
        super("fxml/cell/PinPadPrintModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;

    @Override
    protected Node updateItem(final PinPadCheckModeController.Mode item) {
        // Upper-casing follows the default locale, and a null name throws NullPointerException.
        lblName.setText(item.getName().toUpperCase());
        return root;
    }
}
