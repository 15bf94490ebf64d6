/*
 * Shows a full-screen mode in the shared name-and-description layout, with the name in capitals
 * and the description as given.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.AbstractCell;
import ru.zalnera.cashregister.ui.controller.settings.FullScreenChangeController;

public class FullScreenModeCell extends AbstractCell<FullScreenChangeController.Mode> {

    public FullScreenModeCell() {
        super("fxml/cell/NameDescriptionModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final FullScreenChangeController.Mode item) {
        // toUpperCase uses the default locale, which decides how the letters of the name are
        // capitalised.
        lblName.setText(item.getName().toUpperCase());
        lblDescription.setText(item.getDescription());
        return root;
    }
}
