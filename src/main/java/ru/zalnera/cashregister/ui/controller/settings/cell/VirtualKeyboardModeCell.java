/*
 * Shows a virtual keyboard Mode by its upper-cased display name in its own VirtualKeyboardModeCell
 * layout; VirtualKeyboardChangeController installs it as the cell factory of its list.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.AbstractCell;
import ru.zalnera.cashregister.ui.controller.settings.VirtualKeyboardChangeController;

public class VirtualKeyboardModeCell extends AbstractCell<VirtualKeyboardChangeController.Mode> {

    public VirtualKeyboardModeCell() {
        super("fxml/cell/VirtualKeyboardModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;

    @Override
    protected Node updateItem(final VirtualKeyboardChangeController.Mode item) {
        // getName returns the display name given to the Mode constant, and toUpperCase follows the
        // default locale.
        lblName.setText(item.getName().toUpperCase());
        return root;
    }
}
