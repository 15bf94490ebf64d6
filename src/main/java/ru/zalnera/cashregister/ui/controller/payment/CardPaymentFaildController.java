/*
 * Shows the declined-card screen after a failed card operation and lets the user reset the
 * payment. onCreate reuses the card payment layout, sets the sums from the check, then replaces
 * the instructions with a declined message and a continue button. Clicking the action posts
 * ON_PAYMENT_RESET for the event on the bus.
 */
package ru.zalnera.cashregister.ui.controller.payment;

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
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;
import ru.zalnera.cashregister.ui.controller.settings.PinPadSettingsController;

public class CardPaymentFaildController extends PaymentController {

    private static final Logger LOG = LoggerFactory.getLogger(PinPadSettingsController.class);

    @FXML
    private Label titleLbl;
    @FXML
    private Label sumTitle;
    @FXML
    private Label sumValue;
    @FXML
    public Label descLbl2;
    @FXML
    private Label descLbl;
    @FXML
    public Button actionBtn;
    @FXML
    public Pane pnlPinPadMessage;
    @FXML
    public AnchorPane pnlCardMessage;
    @FXML
    public Label lblPnlPinPadMessage;
    @FXML
    public Pane arrowPane;

    private SinglePaymentEvent paymentEvent = null;
    private PaymentProcessor paymentProcessor;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // A mixed payment event is wrapped in a new SinglePaymentEvent carrying its step and
        // check, so the reset posted later is this new event, not the original mixed one.
        if (getPayment() instanceof MixedPaymentEvent){
            paymentEvent = new SinglePaymentEvent(getPayment().getStep(), getPayment().check);
        }else{
            paymentEvent = (SinglePaymentEvent) getPayment();
        }

        paymentProcessor = PaymentProcessorHolder.get();

        if (paymentEvent.check.operationType == OperationType.PAYMENT) {
            titleLbl.setText("Оплата картой");
            sumTitle.setText("К ОПЛАТЕ");
            descLbl.setText("1. Проведите прием оплаты через терминал");
            descLbl2.setText("2. После получения подтверждения \nоплаты от банковского терминала\nнажмите кнопку");
            actionBtn.setText("ОПЛАТА ПРОИЗВЕДЕНА");

        } else if (paymentEvent.check.operationType == OperationType.REFUND) {
            titleLbl.setText("Возврат на карту");
            sumTitle.setText("К ВОЗВРАТУ");
            descLbl.setText("1. Проведите возврат на карту через терминал");
            descLbl2.setText("2. После получения подтверждения \nот банковского терминала нажмите кнопку");
            actionBtn.setText("ВОЗВРАТ ПРОВЕДЕН");
        }

        sumValue.setText(AmountUtils.format(paymentEvent.check.getTotalSum(), true));
        // Income is set to the full check total and charge to 0, on both the controller and the
        // event, as on the card payment screen.
        setIncomeSum(paymentEvent.check.getTotalSum());
        setChargeSum(0L);
        paymentEvent.setCharge(0L);
        paymentEvent.setIncome(paymentEvent.check.getTotalSum());

        // This overwrites the descriptions and button text set above for payment or refund; only
        // the title, sum title and sum value keep the operation-specific texts.
        lblPnlPinPadMessage.setText("");
        descLbl.setText("\t\t\t\tОперация отклонена\t\t\t");
        descLbl2.setText("\n\n\n");
        actionBtn.setText("ПРОДОЛЖИТЬ");

        pnlPinPadMessage.setVisible(false);
        pnlCardMessage.setVisible(true);
        arrowPane.setVisible(false);
    }

    /**
     * The continue button resets the payment by posting ON_PAYMENT_RESET with the event built in
     * onCreate.
     */
    @Override
    protected void handleActionClick(){
        paymentEvent.setStep(PaymentEvent.UiStep.ON_PAYMENT_RESET);
        getBus().post(paymentEvent);
    }
}
