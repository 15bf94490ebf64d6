/*
 * Shows a scanner mode with its upper-cased name and its plain description in the shared
 * name-and-description layout.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.AbstractCell;
import ru.zalnera.cashregister.ui.controller.settings.ScannerModeChangeController;

public class ScannerModeCell extends AbstractCell<ScannerModeChangeController.Mode> {

    public ScannerModeCell() {
        super("fxml/cell/NameDescriptionModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final ScannerModeChangeController.Mode item) {
        // Both labels are set on each call, so neither keeps text from an earlier item;
        // toUpperCase follows the default locale.
        lblName.setText(item.getName().toUpperCase());
        lblDescription.setText(item.getDescription());
        return root;
    }
}
