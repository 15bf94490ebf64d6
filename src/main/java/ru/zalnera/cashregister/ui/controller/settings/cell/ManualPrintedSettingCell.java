/*
 * Shows a printed-setting option by its upper-cased title, using its own PrintedSettingCell layout
 * rather than the shared name-and-description one.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.ui.base.AbstractCell;

public class ManualPrintedSettingCell extends AbstractCell<PrintedSettings> {

    public ManualPrintedSettingCell() {
        super("fxml/cell/PrintedSettingCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final PrintedSettings item) {
        // The description label is injected but this cell never sets it; only the title is shown.
        lblName.setText(item.title.toUpperCase());
        return root;
    }
}
