/*
 * Drives the payment screen after a receipt is confirmed. It reads the payment event from the
 * bundle, resolves each payment type to its database row and hands the amounts to the shared
 * payment processor. It then checks the register shift before printing, which may first open or
 * reopen the shift, then print a card slip and finally the receipt on a worker thread. Every
 * outcome is reported by changing the step of that same payment event and posting it on the bus,
 * and the bus listeners decide what is shown next. No-paper failures open a dialog whose button
 * resumes printing.
 */
package ru.zalnera.cashregister.ui.controller.print;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.atol.AtolCashRegister;
import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;
import ru.zalnera.cashregister.commons.repo.local.cache.alco.AlcoItemsManager;
import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.domain.repo.cash_register.CashRegisterRepoHolder;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class CheckPrintingController extends Controller {
    private static final Logger LOG = LoggerFactory.getLogger(CheckPrintingController.class);

    private final AlcoItemsManager alcoItemsManager = AlcoItemsManager.INSTANCE;
    private final PreferencesHelper prefsHelper = PreferencesHelperProvider.get();

    @FXML private Label totalView;
    @FXML private Label chargeView;
    @FXML private Label incomeView;
    @FXML public Label paymentType;

    /**
     * Event taken from the bundle. Its step and error text are changed in place, and this same
     * object is reposted for every outcome, so it must be set before any show method runs.
     */
    private PaymentEvent payment;
    /**
     * Shared processor from the holder. onCreate gives it the type-to-amount map before pay runs,
     * and the later steps read its check and print through it.
     */
    private PaymentProcessor paymentProcessor;
    private CashRegisterRepo cashRegisterRepo;

    @Override public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        paymentProcessor = PaymentProcessorHolder.get();
        cashRegisterRepo = CashRegisterRepoHolder.INSTANCE.getCashRegisterRepo();

        // A missing event leaves the labels empty and starts no payment.
        payment = (PaymentEvent) bundle.getSerializable("PAYMENT");
        if (payment == null) {
            return;
        }

        Map<PaymentType, Long> typesToAmounts;

        if (payment instanceof SinglePaymentEvent) {
            SinglePaymentEvent singlePayment = (SinglePaymentEvent) payment;

            // The lookup may return null, and the map then holds a null key, which
            // Collections.singletonMap accepts.
            final PaymentType pt = findPaymentType(singlePayment.paymentType);
            typesToAmounts = Collections.singletonMap(pt, singlePayment.getIncome());

            // Only CASH gets the cash label; every other single payment type is shown as card.
            if(singlePayment.paymentType == PaymentTypeValue.CASH) {
                paymentType.setText("НАЛИЧНЫЕ");
            } else {
                paymentType.setText("КАРТА");
            }

            chargeView.setText(AmountUtils.format(singlePayment.getCharge()));
            incomeView.setText(AmountUtils.format(singlePayment.getIncome()));

        } else if (payment instanceof MixedPaymentEvent) {
            MixedPaymentEvent mixedPayment = (MixedPaymentEvent) payment;
            typesToAmounts = new HashMap<>();

            for (Map.Entry<PaymentTypeValue, Long> e : mixedPayment.mixedPayment.entrySet()) {
                PaymentType pt = findPaymentType(e.getKey());
                typesToAmounts.put(pt, e.getValue());
            }

            paymentType.setText("ОПЛАТА");
            // A mixed payment gives no change, so zero is shown and the income equals the sum of
            // the mixed parts.
            chargeView.setText(AmountUtils.format(0L));
            incomeView.setText(AmountUtils.format(mixedPayment.getTotalSum()));

        } else {
            // Any other PaymentEvent subclass is rejected before the processor or the labels are
            // touched.
            throw new UnsupportedOperationException();
        }
        // The types must be set before pay, because the rest of the printing path works through
        // this processor.
        paymentProcessor.setPaymentTypes(typesToAmounts);
        totalView.setText(AmountUtils.format(payment.check.getTotalSum()));

        // Starts the shift check and printing as soon as the screen is created.
        pay();
    }

    /**
     * Returns the first row whose PAYMENT_TYPE_VAL column equals the enum name. It returns null
     * both when no row matches and when the query fails; a failure is only logged.
     */
    private static PaymentType findPaymentType(PaymentTypeValue paymentTypeValue) {
        final PaymentType pt;

        try {
            List<PaymentType> types = PaymentTypesDao.getInstance()
                    .queryForEq("PAYMENT_TYPE_VAL", paymentTypeValue.name());
            pt = types.size() > 0 ? types.get(0) : null;

        } catch (SQLException e) {
            LOG.error("Can't find payment type", e);
            return null;
        }

        return pt;
    }

    /**
     * Gets the shift status from the register and picks the next step. An open shift goes straight
     * to payment, an over-long one asks to close and reopen, and a closed one asks to open. A
     * status not listed in the switch does nothing.
     */
    private void pay() {
        try {

            ShiftUtils.ShiftStatus shiftStatus = ShiftUtils
                    .getShiftStatus(ShiftsDao.getInstance().getCurrentShift(), null, false);

            switch (shiftStatus) {

                case SHIFT_IS_OPEN:
                    // The current shift is read again here instead of reusing the value passed to
                    // the status call.
                    makePayment(ShiftsDao.getInstance().getCurrentShift());
                    break;

                case SHIFT_DURATION_OVER:
                    showShiftDurationOverDialog();
                    break;

                case SHIFT_IS_CLOSED:
                    showShiftClosedDialog();
                    break;
            }

        } catch (CashRegisterException e) {

            LOG.error("Can't get shift status", e);
            if (e.code == CashRegisterException.DRIVER_NOT_FOUND) {
                // The exception message is used as a format template with two arguments: the JVM
                // data model, e.g. "32" or "64", and a suffix chosen from it. A 32-bit JVM gets "
                // (86)\" and any other value gets "\".
                String bitMode = System.getProperty("sun.arch.data.model");
                String errorMessage = String.format(Locale.getDefault(),
                        e.getMessage(), bitMode, Integer.parseInt(bitMode) == 32 ? " (86)\\" : "\\");

                showDialog(new Dialog.Builder()
                        .setTitle("Внимание")
                        .setBody(errorMessage)
                        .setPositiveBtn("OK", null)
                        .build()
                );

            } else {
                // Any other register error is shown as a lost connection, with a button that only
                // closes the dialog.
                showCashRegisterDisconnectedError();
            }
        }
    }


    private void showCashRegisterDisconnectedError() {
        showDialog(new Dialog.Builder()
                .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                .setBody("Нет связи с ККТ. Выполнение операции в данный момент невозможно")
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {})
                .build()
        );
    }

    /**
     * The button resumes printing, so this dialog can come back again and again while the register
     * keeps reporting a paper problem.
     */
    private void showNoPaperError() {
        showDialog(new Dialog.Builder()
                .setTitle("Закончилась кассовая лента")
                .setBody("Вставьте новую ленту и нажмите ПРОДОЛЖИТЬ ПЕЧАТЬ")
                .setPositiveBtn("ПРОДОЛЖИТЬ ПЕЧАТЬ", result -> continuePrinting())
                .build()
        );
    }

    /**
     * Sends the continue command twice. A failure of the first call is only logged; after a 300 ms
     * pause the second call must succeed for success to be posted.
     */
    private void continuePrinting() {
        try {
            try {
                CashRegisterHolder.getInstance2().continuePrinting();
            } catch (CashRegisterException ex) {
                LOG.error(ex.getMessage());
            }
            Thread.sleep(300);
            CashRegisterHolder.getInstance2().continuePrinting();
            showSuccess();
        } catch (CashRegisterException | InterruptedException ex) {
            // Paper-related errors reopen the no-paper dialog. Code 114 is posted as success, and
            // any other code gets the error screen without retry.
            if (ex instanceof CashRegisterException) {
                CashRegisterException cashRegisterException = (CashRegisterException) ex;
                if (cashRegisterException.isNoPaper2Error() || cashRegisterException.isNoPaperError()|| cashRegisterException.isWaitingforThePrintCommandToContinue()) {
                    showNoPaperError();
                    LOG.error(ex.getMessage());
                } else if (cashRegisterException.code != 114) {
                    LOG.error("Failed to continue printing", ex);
                    // The receipt may already be registered, so no retry is offered.
                    showWithoutRetryError(ex.getMessage());
                }
                if (cashRegisterException.code == 114) {
                    showSuccess();
                }
            } else {
                // Only the sleep can throw this, so it happens before the second continue call.
                LOG.error("Continue printing interrupted", ex);
                showWithoutRetryError("Возникла неизвестная ошибка. Обратитесь к администратору");
            }
        }
    }

    /**
     * Resets the payment screen to its initial step, then asks. Cancel leaves the payment unsent,
     * and continue closes and reopens the shift.
     */
    private void showShiftDurationOverDialog() {
        showCheck();
        showDialog(new Dialog.Builder()
                .setTitle("СМЕНА ДЛИТСЯ БОЛЕЕ 24 ЧАСОВ")
                .setBody("Текущая смена превысила 24 часа, для продолжения работы " +
                        "будет закрыта смена, распечатан Z-отчет и открыта новая смена")
                .setNegativeBtn("ОТМЕНА", null)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> reopenShift())
                .build()
        );
    }

    private void showShiftClosedDialog() {
        showDialog(new Dialog.Builder()
                .setTitle("СМЕНА ЗАКРЫТА")
                .setBody("Для продолжения работы будет открыта новая смена")
                .setNegativeBtn("ОТМЕНА", null)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> openShift())
                .build()
        );
    }

    /**
     * Closes the shift and then opens it on an io thread. The open runs only if the close returned
     * true; otherwise the chain fails with an IllegalStateException. Both outcomes come back on
     * the JavaFX thread.
     */
    private void reopenShift() {
        showProgress("Печатается чек");

        watch(ShiftUtils.closeShift(null, false)
                .subscribeOn(Schedulers.io())
                .flatMap(res -> {
                    if (res) {
                        return ShiftUtils.openShift(false);
                    } else {
                        return Single.error(new IllegalStateException("Не удалось закрыть сессию"));
                    }
                })
                .observeOn(JavaFxScheduler.platform())
                .subscribe(res -> {
                    // A false open result only hides the progress; no payment and no message
                    // follow.
                    if (res) {
                        makePayment(ShiftsDao.getInstance().getCurrentShift());
                    }
                    hideProgress();
                }, throwable -> {
                    LOG.error("Failed to make payment while reopening shift", throwable);
                    hideProgress();
                    // For this register type, a paused print or missing paper offers the continue
                    // dialog instead of a plain error.
                    if (throwable instanceof ShtrihCashRegisterExeption) {
                        if (((ShtrihCashRegisterExeption) throwable).isWaitingforThePrintCommandToContinue() || ((ShtrihCashRegisterExeption) throwable).isNoPaperError()) {
                            showNoPaperError();
                        } else {
                            showError(throwable.getMessage());
                        }
                    } else {
                        showError(throwable.getMessage());
                    }
                })
        );
    }

    /**
     * Works like reopenShift, but without the close step, and handles results and errors the same
     * way.
     */
    private void openShift() {
        showProgress("Печатается чек");

        watch(ShiftUtils.openShift(false)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.platform())
                .subscribe(res -> {
                    if (res) {
                        makePayment(ShiftsDao.getInstance().getCurrentShift());
                    }
                    hideProgress();
                }, throwable -> {
                    LOG.error("Failed to make payment", throwable);
                    hideProgress();
                    if (throwable instanceof ShtrihCashRegisterExeption) {
                        if (((ShtrihCashRegisterExeption) throwable).isWaitingforThePrintCommandToContinue() || ((ShtrihCashRegisterExeption) throwable).isNoPaperError()) {
                            showNoPaperError();
                        } else {
                            showError(throwable.getMessage());
                        }
                    } else {
                        showError(throwable.getMessage());
                    }
                })
        );
    }

    /**
     * Runs the processor payment for the given shift and maps its result to the next screen. A
     * null shift does nothing.
     */
    private void printCheck(@Nullable Shift shift) {
        if (shift == null) {
            return;
        }

        paymentProcessor.getChangeSum();

        // The payment runs on a new thread. Its result is held for 4 seconds by delay and then
        // delivered on the JavaFX thread, where the dialogs and bus posts run.
        watch(Observable.just(shift)
                .observeOn(Schedulers.newThread())
                .map(shift1 -> paymentProcessor.payment(shift1))
                .delay(4, TimeUnit.SECONDS)
                .subscribeOn(JavaFxScheduler.platform())
                .observeOn(JavaFxScheduler.platform())
                .subscribe(printResult -> {

                            if (printResult.isSuccessful) {
                                PrintedSettings printedSettings = prefsHelper.getPrintedSettings();
                                // Printing is wanted when the setting is ALWAYS, or when it is
                                // CASHIER_CHOICE and the stored print flag is on; any other
                                // setting gives false.
                                boolean isPrint = printedSettings == PrintedSettings.ALWAYS || (printedSettings == PrintedSettings.CASHIER_CHOICE && prefsHelper.getPrint());
                                // A second slip also needs the preference enabled, a card slip on
                                // the check and a card payment type, as checked in
                                // mustPrintSecondSlip.
                                if (mustPrintSecondSlip() && isPrint) {
                                    showSecondSlipDialog();
                                } else {
                                    showSuccess();
                                }
                            } else {
                                // For an Atol register, only the over-24-hours error gets its own
                                // dialog; every other failure goes to the retryable error screen.
                                if (CashRegisterHolder.getInstance2() instanceof AtolCashRegister) {
                                    if (printResult.exception != null && printResult.exception.isShiftLongerThan24HoursError()) {
                                        showShiftDurationOverDialog();
                                    } else {
                                        showError(printResult.error);
                                    }
                                } else {
                                    // For other registers, missing paper and a paused print offer
                                    // continue, the second paper error gives no retry, and an
                                    // over-long shift asks to reopen.
                                    if (printResult.exception != null && printResult.exception.isNoPaperError()) {
                                        showNoPaperError();
                                    } else if (printResult.exception != null && printResult.exception.isNoPaper2Error()) {
                                        showWithoutRetryError(printResult.error);
                                    } else if (printResult.exception != null && printResult.exception.isWaitingforThePrintCommandToContinue()) {
                                        showNoPaperError();
                                    } else if (printResult.exception != null && printResult.exception.isShiftLongerThan24HoursError()) {
                                        showShiftDurationOverDialog();
                                    } else {
                                        showError(printResult.error);
                                    }
                                }
                            }
                        }, e -> {
                            // Reached when the payment stream itself fails, rather than when the
                            // processor reports a failed result.
                            LOG.error("Неизвестная ошибка при оплате", e);
                            showError("Возникла неизвестная ошибка. Обратитесь к администратору");
                        }
                )
        );
    }

    /**
     * Posts the event with the second-slip step; the bus listeners handle the printing.
     */
    private void showSecondSlipDialog() {
        payment.setStep(PaymentEvent.UiStep.ON_PAYMENT_PRINT_SECOND_SLIP);
        getBus().post(payment);
    }

    private boolean mustPrintSecondSlip() {
        return PreferencesHelperProvider.get().isPrintSecondSlipEnabled()
                && paymentProcessor.getCheck().getCardSlip() != null
                && paymentProcessor.hasCardPaymentType();
    }

    /**
     * Prints the card slip through the processor on the subscribing thread and moves on to the
     * receipt only if that succeeds. A slip failure shows a retryable error, and no receipt is
     * printed.
     */
    private void printSlip(@NotNull Shift shift) {
        watch(Completable.fromAction(() -> paymentProcessor.printSlipCard(1))
                .observeOn(JavaFxScheduler.platform())
                .subscribe(() -> {
                    printCheck(shift);
                }, error -> showError(error.getMessage()))
        );
    }

    /**
     * A check that carries a card slip gets the slip first and then the receipt; a null shift does
     * nothing.
     */
    private void makePayment(@Nullable Shift shift) {
        if (shift == null) {
            return;
        }

        if(paymentProcessor.getCheck().getCardSlip() != null) {
            printSlip(shift);
        } else {
            printCheck(shift);
        }
    }

    /**
     * Each show method sets the step, plus the error text where there is one, on the shared event
     * and posts it.
     */
    private void showWithoutRetryError(String errorDesc) {
        payment.setErrorDesc(errorDesc);
        payment.setStep(PaymentEvent.UiStep.ON_PAYMENT_ERROR_WITHOUT_RETRY);
        getBus().post(payment);
    }

    private void showError(String errorDesc) {
        payment.setErrorDesc(errorDesc);
        payment.setStep(PaymentEvent.UiStep.ON_PAYMENT_ERROR);
        getBus().post(payment);
    }

    private void showSuccess() {
        payment.setStep(PaymentEvent.UiStep.ON_PAYMENT_SUCCESS);
        getBus().post(payment);
    }

    /**
     * Clears the error text and returns the screen to its reset step.
     */
    private void showCheck() {
        payment.setErrorDesc("");
        payment.setStep(PaymentEvent.UiStep.ON_PAYMENT_RESET);
        getBus().post(payment);
    }
}
