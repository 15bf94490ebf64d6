/*
 * Builds one payment-type button from its FXML layout. updateItem stores the type, sets the name
 * label and icon style, and returns the root node for the caller to place in its grid.
 * getPaymentBtn exposes the button so the caller can attach the click action.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.ui.base.AbstractCell;
import ru.zalnera.cashregister.ui.util.PaymentTypeUtils;

public class PaymentTypeButtonCell extends AbstractCell<PaymentType> {

    private PaymentType paymentType;

    @FXML
    private StackPane root;
    @FXML
    private Button paymentBtn;
    @FXML
    private Pane paymentIcon;
    @FXML
    private Label paymentNameLbl;

    public PaymentTypeButtonCell() {
        super("fxml/cell/PaymentTypeButtonCell");
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public Button getPaymentBtn() {
        return paymentBtn;
    }

    @Override
    protected Node updateItem(PaymentType item) {
        // Kept so getPaymentType returns the last rendered type; it stays null until updateItem
        // runs.
        paymentType = item;

        paymentNameLbl.setText(PaymentTypeUtils.getPaymentTypeName(item));
        PaymentTypeUtils.setPaymentIconClass(paymentIcon, item);
        return root;
    }
}
