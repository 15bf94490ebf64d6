/*
 * Binds one on/off toggle to a cashier discount. onCreate sets the toggle from whether the
 * processor already holds this discount, and only then attaches the listener, so the initial
 * setSelected does not add the discount a second time. Each flip adds or removes a CashierDiscount
 * built from 0 and the entity's id, and then posts the updated check.
 */
package ru.zalnera.cashregister.ui.controller.discounts.list_item;

import com.jfoenix.controls.JFXToggleButton;

import javafx.fxml.FXML;
import javafx.scene.control.Separator;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.model.check.CashierDiscount;
import ru.zalnera.cashregister.ui.base.Bundle;

public class CashierDiscountController extends CashierDiscountBaseController {
    private static final Logger LOG = LoggerFactory.getLogger(CashierDiscountController.class
            .getSimpleName());

    @FXML
    public VBox mainContainer;
    @FXML
    public JFXToggleButton toggleButton;
    @FXML
    public Separator separator;

    @Override
    public void onCreate(@NotNull Bundle b) {
        super.onCreate(b);

        toggleButton.setSelected(getPaymentProcessor().hasCashierDiscount(
                new CashierDiscount(
                        0,
                        getDiscountEntity().getId()
                )));

        // Fires only on a real change of the selected state, so clicking through to the same value
        // triggers nothing.
        toggleButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
            toggle(newValue);
        });
    }

    @Override
    public void loadData() {
        toggleButton.setText(getDiscountEntity().getName());
    }

    public void toggle(boolean toggle) {
        if (toggle) {
            LOG.debug("Turn on discount");
            getPaymentProcessor().addCashierDiscount(new CashierDiscount(
                    0,
                    getDiscountEntity().getId()
            ));
        } else {
            LOG.debug("Turn off discount");
            getPaymentProcessor().removeCashierDiscount(
                    new CashierDiscount(
                            0,
                            getDiscountEntity().getId()
                    )
            );
        }
        // Posted after both adding and removing, so listeners of the bus always see the check
        // after the toggle.
        updateDataTotalSum();
    }
}
