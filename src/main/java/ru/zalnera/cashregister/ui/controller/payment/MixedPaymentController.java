/*
 * Shows the active payment types as a two-column grid of buttons and lets the cashier pay the
 * whole check with one type or, with the toggle on, split it across several types. In split mode
 * each button opens a sum-entry fragment, which answers with a MixedPaymentUpdateEvent.
 * updatePayment stores that sum in the shared MixedPaymentEvent's mixedPayment map, and
 * refreshWidgets then recomputes the remaining amount, the selected-types list and the action
 * button state. With the toggle off, a button posts a SinglePaymentEvent directly instead.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import com.jfoenix.controls.JFXToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.base.FragmentManager;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;

public class MixedPaymentController extends PaymentController {
    private static final Logger LOG = LoggerFactory.getLogger(MixedPaymentController.class);
    private static final String FOR_PAYMENT_FORMAT = "К оплате %s";
    /**
     * Number of columns in the payment-type grid: index i goes to column i % 2 and row i / 2.
     */
    private static final int GRID_ROW_SIZE = 2;

    private final PaymentProcessor paymentProcessor = PaymentProcessorHolder.get();

    private final PaymentTypesDao paymentTypesDao = PaymentTypesDao.getInstance();

    @FXML private Label titleLbl;
    @FXML private JFXToggleButton toggleButton;
    @FXML private GridPane gpPaymentTypes;
    @FXML private VBox mixedPaymentBox;
    @FXML private ListView<MixedPaymentItemCell.Value> lvSelectedPaymentTypes;

    /**
     * Loaded once in onCreate, and the button grid is built from it in the same order.
     */
    private List<PaymentType> paymentTypes;
    /**
     * At most one sum-entry fragment is open at a time; it is closed on each new button press,
     * after each update and on destroy.
     */
    private Fragment mixedPaymentSumFragment;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // Order matters: the types must be loaded before the grid is built, and the list cell
        // factory must be set before refreshWidgets fills the list.
        loadPaymentTypes();
        initPaymentTypes();
        initSelectedPaymentTypes();
        refreshWidgets();

        // Sum entries saved in the fragment arrive here; a stream error is rethrown rather than
        // ignored.
        watch(getBus().toObservable(MixedPaymentUpdateEvent.class).subscribe(this::updatePayment, e -> { throw new RuntimeException(e); }));

        // A JavaFX change listener does not fire for the current value, so onToggle (which clears
        // the split) runs only on later toggles.
        toggleButton.selectedProperty().addListener((observable, oldValue, newValue) -> onToggle(newValue));
    }

    @Override
    public void onDestroy() {
        // The sum-entry fragment is closed before the base controller tears down.
        removeMixedPaymentSumFragment();
        super.onDestroy();
    }

    @Override
    protected void handleActionClick() {
        // Handle business logic. Like dispatch events.
        final MixedPaymentEvent payment = (MixedPaymentEvent) getPayment();

        try {
            // A refund cannot pay out more cash than the register holds
            if (payment.check.operationType == OperationType.REFUND) {
                // For a refund, the cash part of the split is compared with the register's current
                // money total. For example, a cash part of 150000 against 100000 in the register
                // posts an error, and nothing is printed.
                final ICashRegister cashRegister = CashRegisterHolder.getInstance2();
                final long incomeSum = payment.getPaymentTypeSum(PaymentTypeValue.CASH);
                if (incomeSum > cashRegister.getCurrentMoneyTotalSum()) {
                    showError("Недостаточно наличности в кассе", payment);
                    return;
                }
            }
        } catch (CashRegisterException e) {
            LOG.warn("Cash is off");
        }

        // PRINT_CHECK tells the bus listener to go on to printing with the split stored in
        // mixedPayment.
        payment.setStep(PaymentEvent.UiStep.PRINT_CHECK);

        // Send message to a listener
        getBus().post(payment);
    }

    /**
     * Reuses the same event: it attaches the error text, switches the step to
     * ON_MIXED_PAYMENT_ERROR and posts it.
     */
    private void showError(String errorDesc, PaymentEvent payment) {
        payment.setErrorDesc(errorDesc);
        payment.setStep(PaymentEvent.UiStep.ON_MIXED_PAYMENT_ERROR);

        // Send message to a listener
        getBus().post(payment);
    }

    @Override
    protected String getActionBtnText(PaymentEvent payment) {
        // Fixed label for this screen, whatever the operation type.
        return "ПРОВЕСТИ ОПЛАТУ";
    }

    private void loadPaymentTypes() {
        paymentTypes = paymentTypesDao.getActivePaymentTypes();
    }

    private void initPaymentTypes() {
        for (int i = 0; i < paymentTypes.size(); ++i) {
            final PaymentType paymentType = paymentTypes.get(i);
            final PaymentTypeButtonCell cell = new PaymentTypeButtonCell();
            final Node cellNode = cell.updateItem(paymentType);

            // For example, the fourth type (i = 3) lands in column 1, row 1.
            final int colIndex = i % GRID_ROW_SIZE;
            final int rowIndex = i / GRID_ROW_SIZE;

            gpPaymentTypes.add(cellNode, colIndex, rowIndex);
            // Each handler captures its own loop's paymentType, so every button reports the type
            // it was built for.
            cell.getPaymentBtn().setOnAction(event -> {
                final PaymentTypeValue paymentTypeValue = PaymentTypeValue.fromPaymentType(paymentType);
                handlePaymentButtonClick(paymentTypeValue);
            });
        }
    }

    private void initSelectedPaymentTypes() {
        lvSelectedPaymentTypes.setCellFactory(this::newMixedPaymentItemCell);
        lvSelectedPaymentTypes.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    }

    private ListCell<PaymentType> newPaymentTypeCell(ListView<PaymentType> lv) {
        return new PaymentTypeButtonCell();
    }

    private ListCell<MixedPaymentItemCell.Value> newMixedPaymentItemCell(ListView<MixedPaymentItemCell.Value> lv) {
        return new MixedPaymentItemCell();
    }

    private void refreshWidgets() {
        // Passing null excludes no type, so every stored part is subtracted from the check total.
        final long restOfSum = getLeftSum(null);
        final String checkAmount = AmountUtils.format(restOfSum);
        titleLbl.setText(String.format(FOR_PAYMENT_FORMAT, checkAmount));
        // Disabled while the check total is zero or any amount remains. For example, a total of
        // 1000 with parts of 600 leaves 400, so the button stays off.
        getActionBtn().setDisable(paymentProcessor.getTotalSum() == 0 || restOfSum != 0);

        // The list is rebuilt only in split mode; leaving split mode empties the map through
        // onToggle.
        if (toggleButton.selectedProperty().get()) {
            final MixedPaymentEvent mp = (MixedPaymentEvent) getPayment();
            final ArrayList<MixedPaymentItemCell.Value> items = new ArrayList<>(mp.mixedPayment.size());
            for (Map.Entry<PaymentTypeValue, Long> e : mp.mixedPayment.entrySet()) {
                // Map keys are PaymentTypeValue; the DAO turns each into the PaymentType that the
                // cell displays.
                final PaymentType paymentType = paymentTypesDao.getPaymentTypeValue(e.getKey());
                items.add(new MixedPaymentItemCell.Value(paymentType, e.getValue()));
            }

            lvSelectedPaymentTypes.setItems(FXCollections.observableList(items));
            // 30 px per row sizes the list to its content, so an empty split gives height 0.
            lvSelectedPaymentTypes.setPrefHeight(30 * items.size());
        }
    }

    private void handlePaymentButtonClick(PaymentTypeValue paymentTypeValue) {
        // The limit for this type is the total minus the other types' parts, so re-editing a type
        // can reuse its own earlier amount. With a total of 1000, cash 300 and card 200, pressing
        // card allows 700.
        final long maxSum = getLeftSum(paymentTypeValue);

        // Reset previous selection
        removeMixedPaymentSumFragment();

        // Init mixed payment sum entry
        FragmentManager fragmentManager = getFragmentManager();
        if (toggleButton.selectedProperty().get()) {
            // The fragment is opened in the parent pane with the shared event, the chosen type and
            // the limit; saving there posts the MixedPaymentUpdateEvent handled by updatePayment.
            mixedPaymentSumFragment = fragmentManager.add(new Fragment(fragment.parentPane, "frag_mixed_payment_sum")
                    .putExtras(new Bundle()
                    .putSerializable("PAYMENT", getPayment())
                    .putSerializable("PAYMENT_TYPE", paymentTypeValue)
                    .putLong("MAX_SUM", maxSum)
            ));
        } else {
            // Change event type to SinglePaymentEvent
            final SinglePaymentEvent paymentEvent;
            // Card and cash start the payment flow at MAKE_PAYMENT without animation. Other types
            // jump to PRINT_CHECK with the income set to the whole remaining sum; outside split
            // mode the map is empty, so that sum is the check total.
            if (paymentTypeValue == PaymentTypeValue.BANK_CARD || paymentTypeValue == PaymentTypeValue.CASH) {
                // Start payment flow
                paymentEvent = new SinglePaymentEvent(PaymentEvent.UiStep.MAKE_PAYMENT,
                        paymentTypeValue, paymentProcessor.getCheck());
                paymentEvent.setNoAnimation(true);
            } else {
                // Skip payment flow
                paymentEvent = new SinglePaymentEvent(PaymentEvent.UiStep.PRINT_CHECK,
                        paymentTypeValue, paymentProcessor.getCheck());
                paymentEvent.setIncome(maxSum);
            }
            getBus().post(paymentEvent);
        }
    }

    /**
     * Computes the check total minus every stored part except the given type's, clamped so it
     * never goes below zero.
     */
    private long getLeftSum(@Nullable PaymentTypeValue paymentTypeValue) {
        final MixedPaymentEvent mp = (MixedPaymentEvent) getPayment();

        long maxSum = paymentProcessor.getTotalSum();

        for (Map.Entry<PaymentTypeValue, Long> e : mp.mixedPayment.entrySet()) {
            if (e.getKey() != paymentTypeValue) {
                maxSum -= e.getValue();
            }
        }

        if (maxSum < 0) {
            maxSum = 0;
        }

        return maxSum;
    }

    /**
     * Safe to call repeatedly: it does nothing when no fragment is open.
     */
    private void removeMixedPaymentSumFragment() {
        if (mixedPaymentSumFragment != null) {
            removeFragment(mixedPaymentSumFragment);
            mixedPaymentSumFragment = null;
        }
    }

    private void updatePayment(MixedPaymentUpdateEvent update) {
        final long maxSum = paymentProcessor.getTotalSum();
        // The bounds are checked against the whole check total, not the remainder. An out-of-range
        // sum throws, and the subscription's error handler rethrows it.
        if (update.sum < 0 || update.sum > maxSum) {
            throw new IllegalArgumentException("Updated sum " + update.sum + " is out of bounds [0.." + maxSum + ']');
        }

        final MixedPaymentEvent mp = (MixedPaymentEvent) getPayment();
        // A positive sum replaces any earlier sum for that type; zero removes the type from the
        // split.
        if (update.sum > 0) {
            mp.mixedPayment.put(update.paymentTypeValue, update.sum);
        } else {
            mp.mixedPayment.remove(update.paymentTypeValue);
        }
        refreshWidgets();

        // The entry fragment closes only after the new state is shown.
        removeMixedPaymentSumFragment();
    }

    private void onToggle(boolean isToggled) {
        mixedPaymentBox.setVisible(isToggled);

        final MixedPaymentEvent mp = (MixedPaymentEvent) getPayment();
        // Toggling either way discards every entered part, so the title and button are recomputed
        // from the full total.
        mp.mixedPayment.clear();
        refreshWidgets();
    }
}
