/*
 * Runs the cash-payment screen, where the cashier enters the cash received and sees the change.
 * The numpad fragment and its NumpadInputEvent bus messages, the banknote buttons and the
 * without-change button all write to the same text field. A listener on that field works out the
 * income and the change and turns the buttons and panels on or off. onCreate must register the
 * listener, the bus subscription and the numpad; onDestroy removes the listener and the fragment.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.Banknote;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.NumpadInputEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;
import ru.zalnera.cashregister.ui.controller.custom.NumPadController;
import ru.zalnera.cashregister.ui.widget.controls.textFields.EntryCashTextField;

public class CashPaymentController extends PaymentController {

    @FXML
    public StackPane numpadContainer;
    @FXML
    public VBox banknoteContainer;

    @FXML
    private Label chargeView;
    @FXML
    private EntryCashTextField tfEntryCash;
    private Fragment numPadFragment;
    @FXML
    private Button withoutChargeBtn;
    @FXML
    private Pane chargeContainer;

    /**
     * Check total, read once in onCreate; the listener subtracts it from the entered amount.
     */
    private long totalSum;

    // Recomputes the change and button states whenever the entered cash amount changes
    private final ChangeListener<String> incomeChangeListener = (observable, oldValue, newValue) -> {
        long incomeSum = AmountUtils.convertToLong(newValue);
        setIncomeSum(incomeSum);

        // Change is income minus total: with a total of 100000 and income of 150000, change is
        // 50000 and the action button is enabled. With income of 50000 the result is negative, so
        // the recorded change is 0, the action stays disabled and the without-change button is
        // shown.
        long chargeSum = incomeSum - totalSum;
        if (chargeSum >= 0) {
            setChargeSum(chargeSum);
            getActionBtn().setDisable(false);
            withoutChargeBtn.setVisible(false);
            chargeContainer.setVisible(true);
        } else {
            setChargeSum(0);
            getActionBtn().setDisable(true);
            withoutChargeBtn.setVisible(true);
            chargeContainer.setVisible(false);
        }

        // The numpad exists only between onCreate and onDestroy, and it is sent the text without
        // spaces so that it gets a plain number.
        if (numPadFragment != null) {
            ((NumPadController) numPadFragment.getController()).setInputText(newValue.replace(" ", ""));
        }

        chargeView.setText(AmountUtils.format(chargeSum, false, true));
    };

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        SinglePaymentEvent payment = (SinglePaymentEvent) getPayment();
        if (payment.check.operationType == OperationType.PAYMENT) {
            withoutChargeBtn.setText("ОПЛАТА БЕЗ СДАЧИ");
        } else if (payment.check.operationType == OperationType.REFUND) {
            withoutChargeBtn.setText("ВЕРНУТЬ БЕЗ СДАЧИ");
        }
        totalSum = payment.check.getTotalSum();

        tfEntryCash.textProperty().addListener(incomeChangeListener);

        // Each numpad input replaces the field text, and that text change runs the listener above.
        watch(getBus().toObservable(NumpadInputEvent.class)
                .map(numpadInputEvent -> numpadInputEvent.input)
                .subscribe(strVal -> tfEntryCash.setText(strVal), e -> {
                    throw new RuntimeException(e);
                }));

        // The numpad starts at "0", with the decimal point and amount formatting turned on.
        numPadFragment = getFragmentManager().add(new Fragment(numpadContainer, "num_pad")
                .putExtras(new Bundle()
                        .putString("EXTRA_VALUE", "0")
                        .putBoolean("EXTRA_DOT_ENABLE", true)
                        .putBoolean("EXTRA_ENABLE_AMOUNT_FORMATTER", true)), false);

        initBanknoteButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        tfEntryCash.textProperty().removeListener(incomeChangeListener);
        removeFragment(numPadFragment);
        numPadFragment = null;
    }

    private void initBanknoteButtons() {
        List<Banknote> banknotes = Banknote.getBanknotesFromString(PreferencesHelperProvider.get().getBanknoteTypes());

        // At most four banknote buttons are built, and a null list gives none.
        int count = Math.min(4, banknotes == null ? 0 : banknotes.size());
        for (int i = 0; i < count; ++i) {
            Banknote banknote = banknotes.get(i);

            ImageView iv = new ImageView(banknote.getFxPath());
            iv.setFitHeight(88);
            iv.setFitWidth(136);

            Button btn = new Button();
            btn.setText(null);
            btn.setOnAction(event -> onBanknoteClick(banknote.getNominal()));
            btn.setStyle("-fx-text-fill: transparent; -fx-background-color: transparent; -fx-padding: 0 0 0 0");
            btn.setGraphic(iv);

            banknoteContainer.getChildren().add(btn);
        }
    }

    public void onBanknoteClick(int nominal) {
        // The nominal is in whole units and is scaled by 100 to match the amount scale: a field
        // holding 100000 plus a 500 note gives 150000.
        tfEntryCash.textProperty().setValue(
                AmountUtils.format(AmountUtils.convertToLong(tfEntryCash.getText()) + nominal * 100, false, false));
    }

    public void withoutChargeClick() {
        withoutChargeBtn.setVisible(false);
        chargeContainer.setVisible(true);
        getActionBtn().setDisable(false);
        // Writing the exact total into the field makes the listener record zero change.
        tfEntryCash.textProperty().setValue(AmountUtils.format(totalSum, false, false));
    }
}
