/*
 * Shows a payment type by its upper-cased name in the shared name-and-description layout.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.ui.base.AbstractCell;

public class PaymentTypeCell extends AbstractCell<PaymentType> {

    public PaymentTypeCell() {
        super("fxml/cell/NameDescriptionModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final PaymentType item) {
        // Only the name label is written, and this cell does not set the description label. A null
        // name throws NullPointerException here.
        lblName.setText(item.getName().toUpperCase());
        return root;
    }
}
