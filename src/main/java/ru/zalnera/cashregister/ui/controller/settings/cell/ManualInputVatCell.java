/*
 * Shows a tax group with its upper-cased name and the name of its VAT tax, in the shared
 * name-and-description layout.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.ui.base.AbstractCell;

public class ManualInputVatCell extends AbstractCell<TaxGroup> {

    public ManualInputVatCell() {
        super("fxml/cell/NameDescriptionModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final TaxGroup item) {
        lblName.setText(item.getName().toUpperCase());
        // getVatTax must return a non-null value; otherwise this line throws NullPointerException
        // after the name is already set and before root is returned.
        lblDescription.setText(item.getVatTax().getName());
        return root;
    }
}
