/*
 * Shows a tax system by its upper-cased title in the shared name-and-description layout.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.ui.base.AbstractCell;

public class ManualInputTaxCell extends AbstractCell<TaxSystem> {

    public ManualInputTaxCell() {
        super("fxml/cell/NameDescriptionModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final TaxSystem item) {
        // Only the name label is written here. A null title makes toUpperCase throw
        // NullPointerException before root is returned.
        lblName.setText(item.title.toUpperCase());
        return root;
    }
}
