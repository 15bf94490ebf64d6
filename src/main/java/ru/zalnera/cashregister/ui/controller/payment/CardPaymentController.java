/*
 * Runs one card payment or card refund for the check carried by the current payment event, either
 * by showing terminal instructions or by driving a connected pinpad. onCreate sets the labels, the
 * income and charge sums and the visible panel from the pinpad type preference; onShow connects
 * the pinpad and builds an Rx Single that pays, or, for a refund, validates the original document
 * and then cancels or refunds. Results come back on the JavaFX thread: success goes to
 * completePayment, which posts PRINT_CHECK on the bus, and failure goes to showErrorPayment, which
 * posts ON_CARD_PAYMENT_FAILD.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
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

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.SmartPosFCashRegister;
import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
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
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;
import ru.zalnera.cashregister.ui.controller.payment.exception.NotCardPayDataCheck;
import ru.zalnera.cashregister.ui.controller.settings.PinPadSettingsController;

public class CardPaymentController extends PaymentController {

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
    /**
     * Assigned only by connectPinpad in onShow, so it stays null when the pinpad type preference
     * is 0 and no pinpad call is made then.
     */
    private Pinpad pinpad;
    private SinglePaymentEvent paymentEvent = null;
    private PinpadRepoImpl report;
    /**
     * Same object as paymentEvent.check, stored in onCreate; the refund chain and
     * isPaymentCancellable read it.
     */
    private Check check;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // The cast requires the base class to hold a SinglePaymentEvent; any other event type
        // throws ClassCastException here.
        paymentEvent = (SinglePaymentEvent) getPayment();
        check = paymentEvent.check;

        // Only PAYMENT and REFUND set the texts; any other operation type keeps the texts the
        // layout already has.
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
        // Card operations take exactly the total: income equals the check total and charge is 0,
        // on both the controller and the event; getIncomeSum() later supplies the amount sent to
        // the pinpad.
        setIncomeSum(paymentEvent.check.getTotalSum());
        setChargeSum(0L);
        paymentEvent.setCharge(0L);
        paymentEvent.setIncome(paymentEvent.check.getTotalSum());

        // A pinpad type above 0 shows the pinpad panel and hides the card panel; type 0 shows the
        // card panel with the terminal instructions set above.
        pnlPinPadMessage.setVisible(PreferencesHelperProvider.get().getPiPadType() > 0);
        pnlCardMessage.setVisible(!pnlPinPadMessage.isVisible());
    }

    @Override
    public void onShow() {
        super.onShow();
        // With pinpad type 0 no pinpad call is made and the screen keeps the instructions set in
        // onCreate.
        if (PreferencesHelperProvider.get().getPiPadType() == 0) return;

        // Native library and class loading failures from the pinpad driver are only logged; this
        // call then assigns no pinpad, and the null check below sends the flow to the failure
        // step.
        try {
            connectPinpad();
        } catch (UnsatisfiedLinkError|NoClassDefFoundError ex){
            LOG.error("Pinpad operation ended with error {}", ex);
        }
        if (pinpad == null){
            LOG.error("Pinpad operation ended with error {}", new Exception("Pinpad not connected"));
            showErrorPayment(paymentEvent);
            return;
        }
        // Swaps the instructions for the follow-the-pinpad message before the operation starts,
        // and showProgress keeps the indicator up until a result or error arrives.
        startPayment();
        showProgress();
        Single<PaymentResult> operation;
        if (paymentEvent.check.operationType == OperationType.PAYMENT) {
            OperationType type = paymentEvent.check.getOperationType();
            // Sets a static flag on the shared cash register config; inside this branch the type
            // is PAYMENT, so the flag becomes true.
            SmartPosFCashRegister.CASH_REGISTER_CONFIG.isPrintCashNeed = (type == OperationType.PAYMENT);

            // The one-second delay runs before the pinpad call; the amount is getIncomeSum(), the
            // check total, and the currency is the ISO 4217 numeric code of RUB, 643.
            operation = Single
                            .just(paymentEvent.check)
                            .delay(1L, TimeUnit.SECONDS)
                            .flatMap(check -> pinpad.makePayment(getIncomeSum(), Currency.getInstance("RUB").getNumericCode()));
        }else {
            // refund or cancel
            operation = Single
                    .just(check)
                    .delay(1L, TimeUnit.SECONDS)
                    .flatMap((Function<Check, SingleSource<Document>>) check -> {
                        // A missing card payment id, a missing original document or an original
                        // not paid by card each end in NotCardPayDataCheck, which the error
                        // handler below treats as its own case.
                        if (check.getCardPaymentId() == null) return Single.error(
                                new NotCardPayDataCheck("В чеке отсутствует оплата картой "));
                        LOG.debug("Start card refund operation, card payment id {}" , check.getCardPaymentId());
                        // A check that is not a RefundCheck fails this cast; RxJava routes the
                        // ClassCastException to the error handler, where it takes the generic
                        // failure path.
                        return Single.just(((RefundCheck) check).getPaymentDocument()
                        );
                    })
                    .flatMap((Function<Document, SingleSource<Document>>) document -> {
                        if (document == null) return Single.error(
                                new NotCardPayDataCheck("В чеке отсутствует оплата картой ")
                        );
                        if (isPayedByCard(document)) return Single.just(document);
                        else return Single.error(
                                new NotCardPayDataCheck("В чеке отсутствует оплата картой ")
                        );
                    })
                    .map(this::isPaymentCancellable)
                    .flatMap((Function<Boolean, SingleSource<PaymentResult>>) canCancelPayment -> {
                        // Cancel is chosen when isPaymentCancellable holds; otherwise a refund is
                        // made that references the original card payment id.
                        if (canCancelPayment) {
                            LOG.debug("Start payment cancel, card payment id {}" , check.getCardPaymentId());
                            return pinpad.cancelPayment(
                                    getIncomeSum(),
                                    Currency.getInstance("RUB").getNumericCode(),
                                    check.getCardPaymentId()
                            );
                        }
                        else {
                            LOG.debug("Start payment refund, card payment id {}" , check.getCardPaymentId());
                            return pinpad.makeRefund(
                                    getIncomeSum(),
                                    Currency.getInstance("RUB").getNumericCode(),
                                    check.getCardPaymentId()
                            );
                        }
                    });
        }
        // The disposable is handed to watch, and observeOn moves the result to the JavaFX thread
        // so label changes and bus posts run there.
        watch(operation
                .observeOn(JavaFxScheduler.platform())
                .subscribe(paymentResult -> {
                    hideProgress();
                    // Only NO_ERROR counts as success; any other pinpad error code leads to the
                    // failure screen.
                    if (paymentResult.getError() == PinpadError.NO_ERROR) {
                        LOG.debug("Pinpad operation successful, card payment id {}" , paymentResult.getPaymentResultId());
                        completePayment(paymentEvent, paymentResult);
                    }
                    else {
                        LOG.error("Pinpad operation ended with error {}" , paymentResult.getError());
                        showErrorPayment(paymentEvent);
                    }
                }, throwable -> {
                    hideProgress();
                    // no card payment data in the check: refund without the original payment reference
                    if (throwable instanceof NotCardPayDataCheck){
                        // For pinpad type 1 a fixed CardPaymentId is put on the check and a plain
                        // refund is made with it; any other type calls makeRefund with a null
                        // payment id.
                        if (PreferencesHelperProvider.get().getPiPadType() == 1) {
                            // This overwrites the check's card payment id; on success
                            // completePayment replaces it with the id the pinpad returns.
                            paymentEvent.check.setCardPaymentId(new CardPaymentId("1234567"));

                            showProgress();
                            watch(
                                    Single
                                            .just(paymentEvent.check)
                                            .delay(1L, TimeUnit.SECONDS)
                                            .flatMap((Function<Check, SingleSource<RefundCheck>> ) check -> {
                                                LOG.debug("Start card refund operation, card payment id {}" , check.getCardPaymentId());
                                                // The cast is only a type step for the chain; the
                                                // refund below reads the id from paymentEvent.check,
                                                // not from this value.
                                                return Single.just((RefundCheck) check);
                                            })
                                            .flatMap((Function<RefundCheck, SingleSource<PaymentResult>>) refundCheck -> {
                                                LOG.debug("Start payment refund, card payment id {}" , paymentEvent.check.getCardPaymentId());
                                                return pinpad.makeRefund(
                                                        getIncomeSum(),
                                                        Currency.getInstance("RUB").getNumericCode(),
                                                        paymentEvent.check.getCardPaymentId()
                                                );
                                            })
                                            .observeOn(JavaFxScheduler.platform())
                                            .subscribe(paymentResult -> {
                                                hideProgress();
                                                if (paymentResult.getError() == PinpadError.NO_ERROR) {
                                                    LOG.debug("Pinpad operation successful, card payment id {}" , paymentResult.getPaymentResultId());
                                                    completePayment(paymentEvent, paymentResult);
                                                }
                                                else {
                                                    LOG.error("Pinpad operation ended with error {}" , paymentResult.getError());
                                                    showErrorPayment(paymentEvent);
                                                }
                                            }, error -> {
                                                hideProgress();
                                                LOG.error("Pinpad operation ended with error {}", error);
                                                showErrorPayment(paymentEvent);
                                            })
                            );
                        }else {
                            // Here the one-second delay applies after the pinpad refund emits its
                            // result, not before the call as in the other chains.
                            watch(
                                    pinpad.makeRefund(
                                            getIncomeSum(),
                                            Currency.getInstance("RUB").getNumericCode(),
                                            null
                                    )
                                            .delay(1L, TimeUnit.SECONDS)
                                            .observeOn(JavaFxScheduler.platform())
                                            .subscribe(paymentResult -> {
                                                hideProgress();
                                                if (paymentResult.getError() == PinpadError.NO_ERROR) {
                                                    LOG.debug("Pinpad operation successful, card payment id {}" , paymentResult.getPaymentResultId());
                                                    completePayment(paymentEvent, paymentResult);
                                                }
                                                else {
                                                    LOG.error("Pinpad operation ended with error {}" , paymentResult.getError());
                                                    showErrorPayment(paymentEvent);
                                                }
                                            }, error -> {
                                                hideProgress();
                                                LOG.error("Pinpad operation ended with error {}", error);
                                                showErrorPayment(paymentEvent);
                                            })
                            );
                        }
                    } else {
                        // Any other error, including a cast failure or an error signalled by the
                        // pinpad call, goes straight to the failure step.
                        LOG.error("Pinpad operation ended with error {}", throwable);
                        showErrorPayment(paymentEvent);
                    }
                })
        );
    }

    /**
     * True only if the original document is in the current shift, its total equals this check's
     * total and its date is today in the default time zone. Example: an original of 50000 from
     * today in the open shift, refunded by a check of 50000, is cancelled; a refund check of
     * 20000, or one made on a later day, is refunded instead. With no current shift the id is
     * compared against null, which is false for a document whose shift id is set.
     */
    @NonNull
    private Boolean isPaymentCancellable(Document doc) {
        Shift shift = ShiftsDao.getInstance().getCurrentShift();
        long paymentAmount = doc.getTotalAmount();
        LocalDate paymentDate = new LocalDate(doc.getDocDate());
        return
                doc.getShift().getId().equals(shift != null ? shift.getId() : null) &&
                        paymentAmount == check.getTotalSum() &&
                        paymentDate.equals(new LocalDate());
    }

    /**
     * True if any payment entry of the document has a type that maps to BANK_CARD. Each payment
     * type is refreshed through PaymentTypesDao before mapping; an SQLException there is only
     * logged and the type is still mapped as it stands.
     */
    private boolean isPayedByCard(Document doc) {
        return Stream.of(doc.paymentsTotalIterator())
                .anyMatch(value -> {
                    PaymentType paymentType = value.getPaymentType();
                    try {
                        PaymentTypesDao.getInstance().refresh(paymentType);
                    } catch (SQLException e) {
                        LOG.error("Failed to refresh payment type", e);
                    }
                    return PaymentTypeValue.fromPaymentType(paymentType) == PaymentTypeValue.BANK_CARD;
                });
    }


    /**
     * While the pinpad runs, the action button and arrow are hidden and the card panel shows the
     * pinpad prompt in place of the numbered steps.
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

    /**
     * Posts ON_CARD_PAYMENT_FAILD on the bus after a one-second timer on the JavaFX thread;
     * doFinally hides the progress indicator whether the timer completes or is disposed.
     */
    private void showErrorPayment(SinglePaymentEvent paymentEvent) {
        watch(
                Single
                        .timer(1, TimeUnit.SECONDS)
                        .observeOn(JavaFxScheduler.platform())
                        .doFinally(this::hideProgress)
                        .subscribe(tick -> {
                            paymentEvent.setStep(PaymentEvent.UiStep.ON_CARD_PAYMENT_FAILD);
                            getBus().post(paymentEvent);
                        }));
    }

    /**
     * Asks the pinpad whether it prints slips itself; if not, the slip text from the result is
     * stored on the check. Either way the result id becomes the check's card payment id, and the
     * event moves to PRINT_CHECK.
     */
    private void completePayment(PaymentEvent paymentEvent, PaymentResult paymentResult) {
        watch(
                pinpad.hasSlipPrintSupport()
                .observeOn(JavaFxScheduler.platform())
                .subscribe(hasSlipPrintSupport -> {
                    paymentEvent.check.setCardPaymentId(paymentResult.getPaymentResultId());
                    if (!hasSlipPrintSupport) paymentEvent.check.setCardSlip(paymentResult.getSlip());
                    paymentEvent.setStep(PaymentEvent.UiStep.PRINT_CHECK);
                    getBus().post(paymentEvent);
                })
        );
    }

    private long getPaymentSum(PaymentType paymentType) {
        return PaymentProcessorHolder.get().getPaymentTypeSum(paymentType);
    }

    /**
     * Builds a new repo from pinpad_config.json on every call and connects it; pinpad is whatever
     * the repo returns after connect, and onShow checks it for null.
     */
    private void connectPinpad() {
        report = new PinpadRepoImpl("pinpad_config.json");
        report.connect();
        this.pinpad = report.getPinpad();

    }
}
