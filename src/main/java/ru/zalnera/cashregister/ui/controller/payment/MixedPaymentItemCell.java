/*
 * Renders one row of the split-payment list from its FXML layout: the payment type's display name
 * and its formatted amount. Value pairs a PaymentType with a long amount, and refreshWidgets in
 * the mixed payment screen builds one Value per stored part.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.AbstractCell;
import ru.zalnera.cashregister.ui.util.PaymentTypeUtils;

public class MixedPaymentItemCell extends AbstractCell<MixedPaymentItemCell.Value> {
    @FXML private AnchorPane root;
    @FXML private Label paymentType;
    @FXML private Label paymentSum;

    public static final class Value {
        final PaymentType paymentType;
        final long amount;

        /**
         * The sum argument is stored as amount, in the same long units AmountUtils formats.
         */
        public Value(PaymentType paymentType, long sum) {
            this.paymentType = paymentType;
            this.amount = sum;
        }
    }

    public MixedPaymentItemCell() {
        super("fxml/cell/MixedPaymentItemCell");
    }

    @Override
    protected Node updateItem(Value item) {
        paymentType.setText(PaymentTypeUtils.getPaymentTypeName(item.paymentType));
        paymentSum.setText(AmountUtils.format(item.amount, true, true));
        // Returns the layout root so the list can display it as the cell's content.
        return root;
    }
}
