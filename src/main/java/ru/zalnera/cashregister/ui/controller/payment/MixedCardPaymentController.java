/*
 * Runs the bank-card part of a mixed payment or refund screen. onCreate reads the
 * MixedPaymentEvent, labels the screen for payment or refund, and takes only the card share as the
 * income sum. onShow then either leaves the manual flow, where the cashier uses the terminal and
 * presses the button (handleActionClick), or connects a pinpad and runs a payment, cancellation or
 * refund as an RxJava Single. Each outcome ends with the same event object posted on the bus with
 * its next UI step. onCreate must run before onShow, because it sets paymentEvent and check.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.sql.SQLException;
import java.util.Currency;
import java.util.concurrent.TimeUnit;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.shtrih.register.SmartPosFCashRegister;
import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.pinpad.model.PaymentResult;
import ru.zalnera.cashregister.commons.pinpad.model.PinpadError;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.domain.repo.PinpadRepoImpl;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.controller.payment.exception.NotCardPayDataCheck;
import ru.zalnera.cashregister.ui.controller.settings.PinPadSettingsController;

public class MixedCardPaymentController extends PaymentController {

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

    private Pinpad pinpad;
    /**
     * Shared event for the whole mixed payment; its step and card flags are set here and it is
     * re-posted on the bus to move the flow on.
     */
    private MixedPaymentEvent paymentEvent = null;
    private PinpadError pinpadError;
    private PinpadRepoImpl report;
    /**
     * Same check as paymentEvent.check; isPaymentCancellable compares its total with the original
     * document.
     */
    private Check check;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // The cast assumes this screen is opened only with a MixedPaymentEvent; any other
        // PaymentEvent throws ClassCastException here.
        paymentEvent = (MixedPaymentEvent) getPayment();
        check = paymentEvent.check;

        pinpadError = null;

        // Only PAYMENT and REFUND relabel the screen; any other operation type keeps the texts
        // from the FXML.
        if (paymentEvent.check.operationType == OperationType.PAYMENT){
            titleLbl.setText("Оплата картой");
            sumTitle.setText("К ОПЛАТЕ");
            descLbl.setText("1. Проведите прием оплаты через терминал");
            descLbl2.setText("2. После получения подтверждения \n" +
                    "оплаты от банковского терминала\n" +
                    "нажмите кнопку");
            actionBtn.setText("ОПЛАТА ПРОИЗВЕДЕНА");
        }
        else if (paymentEvent.check.operationType == OperationType.REFUND) {
            titleLbl.setText("Возврат на карту");
            sumTitle.setText("К ВОЗВРАТУ");
            descLbl.setText("1. Проведите возврат на карту через терминал");
            descLbl2.setText("2. После получения подтверждения \n" +
                    "от банковского терминала нажмите кнопку");
            actionBtn.setText("ВОЗВРАТ ПРОВЕДЕН");
        }

        // Only the BANK_CARD share of the mixed sum is shown and charged here; with a 2000 total
        // of which 1200 is card, the terminal gets 1200.
        sumValue.setText(AmountUtils.format(paymentEvent.getPaymentTypeSum(PaymentTypeValue.BANK_CARD), true));
        setIncomeSum(paymentEvent.getPaymentTypeSum(PaymentTypeValue.BANK_CARD));
        // A card payment gives no change, so the change sum is always zero.
        setChargeSum(0L);

        // A pinpad type above zero means a connected pinpad; the two panels are kept mutually
        // exclusive.
        pnlPinPadMessage.setVisible(PreferencesHelperProvider.get().getPiPadType() > 0);
        pnlCardMessage.setVisible(!pnlPinPadMessage.isVisible());
    }

    @Override
    public void onShow() {
        super.onShow();

        // Type zero is the manual terminal flow, finished by the cashier through
        // handleActionClick.
        if (PreferencesHelperProvider.get().getPiPadType() == 0) {
            return;
        }

        try {
            connectPinpad();
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            LOG.error("Pinpad operation ended with error {}", e);
        }

        if (pinpad == null) {
            LOG.error("Pinpad operation ended with error {}", new Exception("Pinpad not connected"));
            showErrorPayment(paymentEvent);
            return;
        }

        // Hides the manual-confirmation controls before the operation starts, so the cashier
        // cannot mark the check paid while the pinpad works.
        startPayment();

        showProgress();

        Single<PaymentResult> operation;

        if (paymentEvent.check.operationType == OperationType.PAYMENT) {
            OperationType operationType = paymentEvent.check.getOperationType();
            // This runs only when the type was just checked to be PAYMENT, so the flag is always
            // set true here; the config is static, so the value is shared with later printing.
            SmartPosFCashRegister.CASH_REGISTER_CONFIG.isPrintCashNeed = operationType == OperationType.PAYMENT;
            // delay runs on RxJava's computation scheduler, so the result must be moved back to
            // the JavaFX thread before touching the UI.
            operation = Single.just(paymentEvent.check)
                    .delay(1, TimeUnit.SECONDS)
                    .flatMap(check -> pinpad.makePayment(getIncomeSum(), Currency.getInstance("RUB").getNumericCode()));
        } else {
            // The refund chain fails with NotCardPayDataCheck unless the check has a card payment
            // id and its original document was paid partly by card. It then picks cancel or refund
            // through isPaymentCancellable.
            operation = Single.just(check)
                    .delay(1, TimeUnit.SECONDS)
                    .flatMap(check -> {
                        if(check.getCardPaymentId() == null) {
                            return Single.error(new NotCardPayDataCheck("В чеке отсутствует оплата картой "));
                        }
                        LOG.debug("Start card refund operation, card payment id {}", check.getCardPaymentId());
                        // The cast assumes a refund check is always a RefundCheck carrying the
                        // original payment document.
                        return Single.just(((RefundCheck) check).getPaymentDocument());
                    })
                    .flatMap((Document document) -> {
                        if(document == null) {
                            return Single.error(new NotCardPayDataCheck("В чеке отсутствует оплата картой "));
                        }

                        if(isPayedByCard(document)) {
                            return Single.just(document);
                        }
                        return Single.error(new NotCardPayDataCheck("В чеке отсутствует оплата картой "));
                    })
                    .map(this::isPaymentCancellable)
                    .flatMap(canCancelPayment -> {
                        if (canCancelPayment) {
                            LOG.debug("Start payment cancel, card payment id {}", check.getCardPaymentId());

                            return pinpad.cancelPayment(getIncomeSum(), Currency.getInstance("RUB").getNumericCode(), check.getCardPaymentId());
                        } else {
                            LOG.debug("Start payment refund, card payment id {}", check.getCardPaymentId());

                            return pinpad.makeRefund(getIncomeSum(), Currency.getInstance("RUB").getNumericCode(), check.getCardPaymentId());
                        }
                    });
        }

        // watch keeps the subscription tied to this controller; observeOn puts both callbacks on
        // the JavaFX thread.
        watch(operation.observeOn(JavaFxScheduler.platform())
                .doFinally(this::hideProgress)
                .subscribe(paymentResult -> {
                    hideProgress();
                    // Any pinpad error code other than NO_ERROR is treated like a thrown error and
                    // shows the failure step.
                    if (paymentResult.getError() == PinpadError.NO_ERROR) {
                        LOG.debug("Pinpad operation successful, card payment id {}", paymentResult.getPaymentResultId());
                        completePayment(paymentEvent, paymentResult);
                    } else {
                        LOG.error("Pinpad operation ended with error {}", paymentResult.getError());
                        showErrorPayment(paymentEvent);
                    }
                }, throwable -> {
                    LOG.error("Pinpad operation ended with error {}", throwable);
                    showErrorPayment(paymentEvent);
                })
        );
    }

    @NonNull
    private Boolean isPaymentCancellable(Document doc) {
        Shift shift = ShiftsDao.getInstance().getCurrentShift();
        long paymentAmount = doc.getTotalAmount();
        LocalDate paymentDate = new LocalDate(doc.getDocDate());

        return doc.getShift().getId().equals(shift != null? shift.getId() : null) && paymentAmount == check.getTotalSum() &&
                paymentDate.equals(new LocalDate());
    }

    private boolean isPayedByCard(Document doc) {
        // anyMatch stops at the first card total, so later payment types are not refreshed.
        return Stream.of(doc.paymentsTotalIterator())
                .anyMatch(value -> {
                    PaymentType paymentType = value.getPaymentType();
                    try {
                        // The payment type is reloaded from the database before it is mapped. If
                        // the reload fails, the error is logged and the object as loaded is
                        // compared.
                        PaymentTypesDao.getInstance().refresh(paymentType);
                    } catch (SQLException e) {
                        LOG.error("Failed to refresh payment type", e);
                    }
                    return PaymentTypeValue.fromPaymentType(paymentType) == PaymentTypeValue.BANK_CARD;
                });
    }

    /**
     * Prepares UI for payment must be called before payment started
     */
    private void startPayment() {
        descLbl.setText("");
        descLbl2.setText("\t\tСледуйте инструкциям на дисплее пинпада");
        actionBtn.setText("ПРОДОЛЖИТЬ");
        pnlPinPadMessage.setVisible(false);
        actionBtn.setVisible(false);
        arrowPane.setVisible(false);
        pnlCardMessage.setVisible(true);
    }

    private void showErrorPayment(MixedPaymentEvent paymentEvent) {
        // The failure step is posted one second later on the JavaFX thread; every pinpad error
        // path ends here.
        watch(Single.timer(1, TimeUnit.SECONDS)
                .observeOn(JavaFxScheduler.platform())
                .doFinally(this::hideProgress)
                .subscribe(a -> {
                    paymentEvent.setStep(PaymentEvent.UiStep.ON_CARD_PAYMENT_FAILD);
                    getBus().post(paymentEvent);
                })
        );
    }

    private void completePayment(MixedPaymentEvent paymentEvent, PaymentResult paymentResult) {
        // Queries the pinpad before posting, because the slip decides what is stored on the check.
        watch(pinpad.hasSlipPrintSupport()
                .observeOn(JavaFxScheduler.platform())
                .doFinally(this::hideProgress)
                .subscribe(hasSlipPrintSupport -> {
                    // The payment result id is stored so that a later refund of this check can
                    // pass it to cancelPayment or makeRefund.
                    paymentEvent.check.setCardPaymentId(paymentResult.getPaymentResultId());
                    // The slip text is kept on the check only when the pinpad cannot print slips
                    // itself, so it can be printed with the receipt.
                    if (!hasSlipPrintSupport) {
                        paymentEvent.check.setCardSlip(paymentResult.getSlip());
                    }
                    paymentEvent.setIsCardPayed(true);
                    paymentEvent.setStep(PaymentEvent.UiStep.PRINT_CHECK);
                    getBus().post(paymentEvent);
                })
        );
    }

    /** Подключаем пинпад **/
    private void connectPinpad(){
        // Creates a new repository on each call and reads the connection settings from this config
        // file; getPinpad may return null, which onShow checks.
        report = new PinpadRepoImpl("pinpad_config.json");
        report.connect();
        pinpad = report.getPinpad();
    }

    @Override
    protected void handleActionClick() {
            // The manual path marks the card part as paid on the cashier's word; no card payment
            // id or slip is stored, so a later refund of this check fails with
            // NotCardPayDataCheck.
            paymentEvent.setIsCardPayed(true);

            paymentEvent.setStep(PaymentEvent.UiStep.PRINT_CHECK);
            getBus().post(paymentEvent);
    }
}
