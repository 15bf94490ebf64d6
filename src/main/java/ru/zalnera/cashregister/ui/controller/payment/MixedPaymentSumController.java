/*
 * Sum-entry screen for one payment type within a split payment. It reads the type and the largest
 * allowed amount from its bundle, then keeps the text field, an embedded num-pad fragment and up
 * to four banknote buttons in step. Every text change goes through incomeChangeListener, which
 * stores the parsed amount as the income sum and disables saving while that amount is above the
 * limit. Saving posts a MixedPaymentUpdateEvent, which the split-payment screen applies.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.model.Banknote;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.NumpadInputEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.controller.custom.NumPadController;
import ru.zalnera.cashregister.ui.widget.controls.textFields.EntryCashTextField;

public class MixedPaymentSumController extends PaymentController {
    private static final String FOR_PAYMENT_FORMAT = "К ОПЛАТЕ %s";
    @FXML
    private Label titleLbl;
    @FXML
    public StackPane numpadContainer;
    @FXML
    public VBox banknoteContainer;
    @FXML
    private EntryCashTextField tfEntryCash;

    private Fragment numPadFragment;
    /**
     * Taken from the bundle's MAX_SUM entry; it is the other types' remainder computed by the
     * split-payment screen.
     */
    private Long maxSum;
    private PaymentTypeValue paymentTypeValue;

    /**
     * Runs on every text change, whether the text comes from typing, a num-pad event, a banknote
     * or the max button.
     */
    private final ChangeListener<String> incomeChangeListener = (observable, oldValue, newValue) -> {
        final long sum = AmountUtils.convertToLong(newValue);

        setIncomeSum(sum);

        // Estimate payment button state
        getActionBtn().setDisable(sum > maxSum);

        if (numPadFragment != null) {
            final NumPadController numpadController = (NumPadController) numPadFragment.getController();
            // The text is passed back to the num-pad without spaces, so both show the same value.
            numpadController.setInputText(newValue.replace(" ",""));
        }
    };

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        paymentTypeValue = (PaymentTypeValue) bundle.getSerializable("PAYMENT_TYPE");
        maxSum = bundle.getLong("MAX_SUM");

        // The listener is attached before the num-pad exists, so its first input already updates
        // the income sum.
        tfEntryCash.textProperty().addListener(incomeChangeListener);
        titleLbl.setText(formatTitle());

        // Num-pad input arrives as a NumpadInputEvent and is written into the field, which fires
        // the listener.
        watch(getBus().toObservable(NumpadInputEvent.class)
                .map(numpadInputEvent -> numpadInputEvent.input)
                .subscribe(strVal -> {tfEntryCash.setText(strVal);}, e -> { throw new RuntimeException(e); })
        );

        // The num-pad starts at 0, with the decimal point and amount formatting enabled.
        numPadFragment = getFragmentManager().add(new Fragment(numpadContainer, "num_pad")
                .putExtras(new Bundle()
                        .putString("EXTRA_VALUE", "0")
                        .putBoolean("EXTRA_DOT_ENABLE", true)
                        .putBoolean("EXTRA_ENABLE_AMOUNT_FORMATTER", true)
                ), false);
        initBanknoteButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops later text changes from reaching the num-pad fragment that
        // is removed next.
        tfEntryCash.textProperty().removeListener(incomeChangeListener);
        removeFragment(numPadFragment);
        numPadFragment = null;
    }

    private void initBanknoteButtons() {
        List<Banknote> banknotes = Banknote.getBanknotesFromString(PreferencesHelperProvider.get().getBanknoteTypes());
        // At most four banknotes are shown, and a null list shows none.
        int count = Math.min(4, banknotes == null ? 0 : banknotes.size());
        for (int i = 0; i < count; i++) {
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
        // Adds the note's nominal times 100 to the parsed amount; for example, a 500 note adds
        // 50000 before formatting.
        tfEntryCash.textProperty().setValue(
                AmountUtils.format(AmountUtils.convertToLong(tfEntryCash.getText()) + nominal * 100,
                false, false)
        );
    }

    public void maxSumClick() {
        // Fills the field with the limit and enables saving; the listener then sets the income to
        // that limit, which passes its check.
        getActionBtn().setDisable(false);
        tfEntryCash.textProperty().setValue(AmountUtils.format(maxSum, false, false));
    }

    @Override
    protected String getActionBtnText(PaymentEvent payment) {
        return "СОХРАНИТЬ";
    }

    @Override
    protected void handleActionClick() {
        // Posts the entered amount for this type; zero makes the split-payment screen drop the
        // type.
        getBus().post(new MixedPaymentUpdateEvent(getIncomeSum(), paymentTypeValue));
    }

    private String formatTitle() {
        // The title shows this type's limit, not the check total.
        final String checkAmount = AmountUtils.format(maxSum);
        return String.format(FOR_PAYMENT_FORMAT, checkAmount);
    }
}
