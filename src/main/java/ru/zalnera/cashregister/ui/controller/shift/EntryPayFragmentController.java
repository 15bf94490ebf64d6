/*
 * Runs a cash deposit or withdrawal dialog. It takes an amount from the keyboard or numpad, prints
 * an income or outcome cheque on the cash register, records a document for a successful cheque and
 * then closes itself by posting bus events. onCreate fixes the direction from the bundle and keeps
 * the shift and the drawer sum from the activity's view model up to date. onShow wires focus, keys
 * and bus events, and a "moneyAmountEntered" event leads to confirmAction. The register call runs
 * on a new thread, the database write on the DB scheduler and the UI steps on the FX thread, with
 * failures routed to cashInOutExceptionCatcher.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import io.reactivex.Single;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.rxjavafx.sources.Change;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.domain.repo.local.cache.UserManager;
import ru.zalnera.cashregister.domain.util.RxKeyboard;
import ru.zalnera.cashregister.domain.util.ViewUtils;
import ru.zalnera.cashregister.ui.activity.ShiftActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainEvent;
import ru.zalnera.cashregister.ui.bus.event.ShiftUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.ShowNumpadEvent;
import ru.zalnera.cashregister.ui.controller.AlertUtils;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.textFields.EntryCashTextField;
import ru.zalnera.cashregister.utils.PlainUtils;

public class EntryPayFragmentController extends Controller {

    private static final Logger LOG = LoggerFactory.getLogger(EntryPayFragmentController.class);

    @FXML public Label lblHeader;
    @FXML public EntryCashTextField tfCash;
    @FXML public Pane summArrow;
    @FXML public Button btnCancel;
    @FXML public Label lblError;

    /**
     * True for a deposit and false for a withdrawal, read once from the bundle's "income" flag; it
     * picks the header, the register call and the document type.
     */
    private boolean income;
    /**
     * Latest shift emitted by the view model; confirmAction does nothing while it is still null.
     */
    private Shift localShift;
    /**
     * Drawer cash as last reported by the view model; a withdrawal larger than this is refused
     * before anything prints.
     */
    private long currentCashSum;

    /**
     * Text built up from hardware keys, with each key applied to the previous value; "clearInput"
     * resets it to empty together with the field.
     */
    private String inputResult = "";

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        income = bundle.getBoolean("income");
        ShiftActivity.ViewModel viewModel = ((ShiftActivity) fragment.getActivity()).getViewModel();

        lblHeader.setText(income ? "Внесение денег" : "Изъятие денег");

        // Both values are written on the FX thread, the same thread confirmAction runs its checks
        // on.
        watch(viewModel.getLocalShift().observeOn(JavaFxScheduler.platform()).subscribe(shift -> localShift = shift));
        watch(viewModel.getCurrentCashSum().observeOn(JavaFxScheduler.platform()).subscribe(cashSum -> currentCashSum = cashSum));
    }

    @Override
    public void onShow() {
        super.onShow();

        // Only gaining focus passes the filter; it shows the arrow and asks for the numpad, seeded
        // with the field's current text.
        watch(JavaFxObservable.changesOf(tfCash.focusedProperty())
                .filter(Change::getNewVal)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(c -> {
                    summArrow.setVisible(true);
                    getBus().post(new ShowNumpadEvent(true, false, tfCash.getText()));
                }));
        watch(getBus().toPlainObservable("deleteArrow")
                .observeOn(JavaFxScheduler.platform())
                .subscribe(plainEvent -> summArrow.setVisible(false)));
        // Key filtering and accumulation run on the FX thread, where the field and inputResult
        // are updated together.
        watch(RxKeyboard.getInstance().getKey()
                .observeOn(JavaFxScheduler.platform())
                .filter(keyEvent -> {
                    // Digits, backspace, comma and period are the only keys accumulated; any other
                    // key leaves the field unchanged.
                    KeyCode code = keyEvent.getCode();
                    return code.isDigitKey() || code == KeyCode.BACK_SPACE || code == KeyCode.COMMA || code == KeyCode.PERIOD;
                })
                .map(this::addInputSymbol)
                .subscribe(s -> {
                    tfCash.setText(s);
                    inputResult = s;
                }));
        watch(getBus().toPlainObservable("clearInput")
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event -> {
                    inputResult = "";
                    tfCash.setText(inputResult);
                }));
        watch(JavaFxObservable.changesOf(tfCash.textProperty())
                .subscribe(textChange -> lblError.setVisible(false)));
        watch(getBus().toPlainObservable("moneyAmountEntered")
                .subscribe(event -> {
                    // An empty field or a bare "0" is ignored, so the dialog stays open and
                    // nothing prints.
                    if (!PlainUtils.isEmpty(tfCash.getText()) && !tfCash.getText().equals("0")) {
                        confirmAction();
                    }
                }));
        // Focus is requested 100 ms after showing, on the FX thread; gaining focus fires the focus
        // handler above, which opens the numpad.
        watch(Single.just(true)
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(aBoolean -> tfCash.requestFocus()));
    }

    @NotNull
    private String addInputSymbol(KeyEvent key) {
        // ViewUtils.getAccumulated produces the new text from the stored inputResult and the
        // pressed key.
        return ViewUtils.getAccumulated(inputResult, key);
    }

    private void confirmAction() {
        // With no shift known yet a confirm is dropped silently.
        if (localShift == null)
            return;
        summArrow.setVisible(false);
        // Spaces are removed before conversion, so "1 500" is converted as "1500".
        final String text = tfCash.getText().replace(" ", "");
        final long amount = AmountUtils.convertToLong(text);

        // A non-positive amount does nothing, and the dialog stays open.
        if (amount > 0) {
            if (income) {
                showProgress("Печатается чек");
                // The register prints on a new thread, the document is written on the DB
                // scheduler, and the FX thread closes the dialog.
                watch(Single.fromCallable(() -> CashRegisterHolder.getInstance2().cashIncome(amount))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(DbHelper.DB_SCHEDULER)
                        .map(chequeResult -> {
                            // A cheque reported as unsuccessful writes no document, yet the dialog
                            // still closes through the success path.
                            if (chequeResult.isSuccessful)
                                DocumentsDao.getInstance().createCashIncome(localShift, UserManager.INSTANCE.getActiveUser(), amount,
                                        chequeResult.number, chequeResult.date);
                            return chequeResult;
                        })
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(chequeResult -> {
                            hideProgress();
                            finish();
                        }, this::cashInOutExceptionCatcher));
            } else {
                // For example, with 1000 in the drawer a request for 1500 shows the error label
                // and returns before any cheque prints.
                if (amount > currentCashSum) {
                    lblError.setVisible(true);
                    lblError.setText("Недостаточно средств в кассе");
                    return;
                }
                showProgress("Печатается чек");
                watch(Single.fromCallable(() -> CashRegisterHolder.getInstance2().cashOutcome(amount))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(DbHelper.DB_SCHEDULER)
                        .map(chequeResult -> {
                            if (chequeResult.isSuccessful)
                                DocumentsDao.getInstance().createCashOutcome(localShift, UserManager.INSTANCE.getActiveUser(), amount,
                                        chequeResult.number, chequeResult.date);
                            return chequeResult;
                        })
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(chequeResult -> {
                            hideProgress();
                            finish();
                        }, this::cashInOutExceptionCatcher));
            }
        }
    }

    /**
     * Paper or continue-print errors and the over-24-hours error get their own dialogs; anything
     * else shows the generic register error. The entry dialog is closed at once, except for the
     * over-24-hours error, where it closes when the reopen ends or is cancelled.
     */
    private void cashInOutExceptionCatcher(Throwable throwable) {
        if (throwable instanceof CashRegisterException) {
            CashRegisterException cashRegisterExeption = (CashRegisterException) throwable;
            if (cashRegisterExeption.isWaitingforThePrintCommandToContinue() || cashRegisterExeption.isNoPaperError()) {
                showDialog(AlertUtils.showCashRegisterCommandToContinuePrintError(cashRegisterExeption.getMessage()));
            } else if (cashRegisterExeption.isShiftLongerThan24HoursError()) {
                // Progress is hidden here because this branch returns before the shared
                // hideProgress call below.
                showShiftDurationOverDialog();
                hideProgress();
                // Closing now would dispose the reopen before it runs.
                return;
            } else {
                showDialog(AlertUtils.showCashRegisterError(throwable.getMessage()));
            }
        } else {
            showDialog(AlertUtils.showCashRegisterError(throwable.getMessage()));
        }
        hideProgress();
        finish();
    }

    /**
     * Cancel closes the entry dialog; continue runs reopenShift, which closes it when done.
     */
    private void showShiftDurationOverDialog() {
        showDialog(new Dialog.Builder()
                .setTitle("СМЕНА ДЛИТСЯ БОЛЕЕ 24 ЧАСОВ")
                .setBody("Текущая смена превысила 24 часа, для продолжения работы будет закрыта смена, распечатан Z-отчет и открыта новая смена")
                .setNegativeBtn("ОТМЕНА", result -> finish())
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> reopenShift())
                .build());
    }

    private void reopenShift() {
        showProgress("Печатается чек");
        // The new shift opens only when closing returns true; false turns into an error, so either
        // way the dialog ends through finish.
        watch(ShiftUtils.closeShift(null, false)
                .subscribeOn(Schedulers.io())
                .flatMap(res -> res ? ShiftUtils.openShift(false) : Single.error(new IllegalStateException("Не удалось закрыть сессию")))
                .observeOn(JavaFxScheduler.platform())
                .subscribe(res -> {
                            hideProgress();
                            finish();
                        },
                        throwable -> {
                            LOG.error("Failed to make payment while reopening shift", throwable);
                            hideProgress();
                            showDialog(AlertUtils.showCashRegisterError(throwable.getMessage()));
                            finish();
                        }));
    }

    /**
     * Hides the amount arrow and closes the dialog without printing anything.
     */
    public void cancelAction() {
        summArrow.setVisible(false);
        finish();
    }

    private void finish() {
        // The shift update is posted before the close event, and both are posted on every path
        // that ends the dialog.
        getBus().post(new ShiftUpdateEvent());
        getBus().post(new PlainEvent("entryPayClose"));
    }
}
