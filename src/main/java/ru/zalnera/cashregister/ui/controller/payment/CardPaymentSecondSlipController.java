/*
 * Shows the card-payment confirmation screen and prints the second card slip when its action
 * button is pressed. onCreate turns the payment into one SinglePaymentEvent, fills in the amounts,
 * and sets the labels and panels. handleActionClick starts printSecondSlip. When printing
 * succeeds, showSuccess posts the event on the bus with the ON_PAYMENT_SUCCESS step. When it
 * fails, a dialog lets the user run the print again.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import io.reactivex.Completable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;
import ru.zalnera.cashregister.ui.controller.settings.PinPadSettingsController;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class CardPaymentSecondSlipController extends PaymentController {

    private static final Logger LOG = LoggerFactory.getLogger(PinPadSettingsController.class);

    @FXML private Label titleLbl;
    @FXML private Label sumTitle;
    @FXML private Label sumValue;
    @FXML public  Label descLbl2;
    @FXML private Label descLbl;
    @FXML public Button actionBtn;
    @FXML public Pane pnlPinPadMessage;
    @FXML public AnchorPane pnlCardMessage;
    @FXML public Label lblPnlPinPadMessage;

    private SinglePaymentEvent paymentEvent = null;
    private PaymentProcessor paymentProcessor;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // For a mixed payment, a new SinglePaymentEvent is built from the current step and check,
        // so the income, charge and step set below go on that new event and not on the mixed one.
        if (getPayment() instanceof MixedPaymentEvent) {
            paymentEvent = new SinglePaymentEvent(getPayment().getStep(), getPayment().check);
        } else {
            paymentEvent = (SinglePaymentEvent) getPayment();
        }

        paymentProcessor = PaymentProcessorHolder.get();

        // Only PAYMENT and REFUND get their own texts; for any other operation type these labels
        // keep their FXML values until the lines further down.
        if (paymentEvent.check.operationType == OperationType.PAYMENT) {
            titleLbl.setText("Оплата картой");
            sumTitle.setText("К ОПЛАТЕ");
            descLbl.setText("1. Проведите прием оплаты через терминал");
            descLbl2.setText("2. После получения подтверждения \n" +
                    "оплаты от банковского терминала\n" +
                    "нажмите кнопку");
            actionBtn.setText("ОПЛАТА ПРОИЗВЕДЕНА");
        } else if (paymentEvent.check.operationType == OperationType.REFUND) {
            titleLbl.setText("Возврат на карту");
            sumTitle.setText("К ВОЗВРАТУ");
            descLbl.setText("1. Проведите возврат на карту через терминал");
            descLbl2.setText("2. После получения подтверждения \n" +
                    "от банковского терминала нажмите кнопку");
            actionBtn.setText("ВОЗВРАТ ПРОВЕДЕН");
        }

        sumValue.setText(AmountUtils.format(paymentEvent.check.getTotalSum(), true));

        // A card pays the exact check total, so income equals the total and change is zero; a
        // check of 1500 gives income 1500 and charge 0.
        setIncomeSum(paymentEvent.check.getTotalSum());
        setChargeSum(0);

        paymentEvent.setCharge(0);
        paymentEvent.setIncome(paymentEvent.check.getTotalSum());

        // These texts replace the description and button texts set above, so the screen ends up
        // showing the "operation approved" prompt whatever the operation type is.
        descLbl.setText("");
        descLbl2.setText("\t\t\t\tОперация одобрена\t\t\t\n" +
                "Оторвите чек,\n" +
                "Отдайте клиенту\n" +
                "и нажмите продолжить");
        actionBtn.setText("ПРОДОЛЖИТЬ");

        // Hides the PIN-pad message panel and shows the card message panel in its place.
        pnlPinPadMessage.setVisible(false);
        pnlCardMessage.setVisible(true);

    }

    private void printSecondSlip() {
        // printSlipCard(2) runs when watch subscribes, and observeOn moves the success and error
        // callbacks onto the JavaFX thread so that they can update the UI and open dialogs.
        watch(Completable.fromCallable(() -> {
            paymentProcessor.printSlipCard(2);
            return null;
        }).observeOn(JavaFxScheduler.platform())
                .subscribe(this::showSuccess, error -> {
                    // An out-of-paper printer error asks for a new roll; any other error is
                    // logged and shown with an option to retry.
                    LOG.error("Second slip printing failed", error);
                    if (error instanceof CashRegisterException) {
                        CashRegisterException cre = (CashRegisterException) error;
                        if (cre.isNoPaperError()) {
                            showDialog(new Dialog.Builder()
                                    .setTitle("Закончилась кассовая лента")
                                    .setBody("Вставьте новую ленту и нажмите ПРОДОЛЖИТЬ ПЕЧАТЬ")
                                    .setNegativeBtn("ОТМЕНА", null)
                                    .setPositiveBtn("ПРОДОЛЖИТЬ ПЕЧАТЬ", result -> {
                                        // Retrying calls printSecondSlip again, which starts a new
                                        // subscription and tries the print once more.
                                        printSecondSlip();
                                    })
                                    .build());
                            return;
                        }
                    }
                    showDialog(new Dialog.Builder()
                            .setTitle("Ошибка печати")
                            .setBody(error.getMessage() != null ? error.getMessage() : "Возникла неизвестная ошибка. Обратитесь к администратору")
                            .setNegativeBtn("ОТМЕНА", null)
                            .setPositiveBtn("ПОВТОРИТЬ", result -> printSecondSlip())
                            .build());
                }));
    }

    private void showSuccess() {
        // The step is set before posting so that listeners on the bus see ON_PAYMENT_SUCCESS on
        // the event they receive.
        paymentEvent.setStep(PaymentEvent.UiStep.ON_PAYMENT_SUCCESS);
        getBus().post(paymentEvent);
    }

    @Override
    protected void handleActionClick() {
        // Each click starts a new print attempt.
        printSecondSlip();
    }

}
