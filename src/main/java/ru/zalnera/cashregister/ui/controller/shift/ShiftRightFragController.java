/*
 * Right-hand panel of the shift screen: it shows the current shift number, start time, user, start
 * and current money sums and whether the register is connected, and it offers income, outcome and
 * close buttons. Data is gathered into a ViewModel on an IO thread and rendered on the JavaFX
 * thread, once at creation and again on every ShiftUpdateEvent. Button state follows the
 * activity's close-blocked flag, with income and outcome kept disabled for an ElvesCashRegister.
 * The preferences ban flag turns each button action into an error dialog before it reaches the bus
 * or the activity.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.sql.SQLException;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ElvesCashRegister;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.DateUtils;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.ui.activity.ShiftActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.ShiftUpdateEvent;
import ru.zalnera.cashregister.ui.controller.AlertUtils;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class ShiftRightFragController extends Controller {

    private static final Logger LOG = LoggerFactory.getLogger(ShiftRightFragController.class);

    @FXML
    private Label shiftTitleView;
    @FXML
    private Label shiftDescView;
    @FXML
    private Label shiftUserName;
    @FXML
    private Label currentMoneyView;
    @FXML
    private Label startMoneyView;

    @FXML
    private Button shiftBtn;
    @FXML
    private Button incomeBtn;
    @FXML
    private Button outcomeBtn;
    @FXML
    private Label cashRegisterNotConnected;

    /**
     * Replaced whole by each load; render reads only this snapshot.
     */
    private ViewModel viewModel;
    /**
     * Taken once in onCreate and used only to check for ElvesCashRegister. It is null when the
     * holder throws, and null is never an instance of that type, so the buttons stay enabled in
     * that case.
     */
    private ICashRegister cashRegister;
    PreferencesHelper preferencesHelper;

    private boolean isBan=false;

    @Override
    public void onCreate(@NotNull Bundle savedBundle) {
        super.onCreate(savedBundle);
        preferencesHelper = PreferencesHelperProvider.get();

          // Read once here; the income, outcome and close actions all check it.
          isBan = preferencesHelper.isBan();


        try {


            cashRegister = CashRegisterHolder.getInstance2();
        } catch (CashRegisterException e) {
            cashRegister = null;
        }

        // This register type gets no income or outcome buttons; later updates and onShow reapply
        // the same rule.
        if(cashRegister instanceof ElvesCashRegister){
            incomeBtn.setDisable(true);
            outcomeBtn.setDisable(true);

        }

        // Initial load: the bundle only starts the chain, populate does register and database work
        // on the IO thread, and render runs on the JavaFX thread. Any failure, including a
        // CashRegisterException from populate, shows the disconnected dialog with an empty
        // callback.
        watch(
                Observable.just(savedBundle)
                        .subscribeOn(Schedulers.io())
                        .map(bundle -> {
                            ViewModel vm = new ViewModel();
                            vm.populate();
                            return vm;
                        })
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(vm -> {
                            viewModel = vm;
                            render();

                        }, err -> {
                            LOG.error("Can't get cash register instance", err);
                            showDialog(AlertUtils.cashRegisterDisconnectedDialog(bundle -> {
                            }));
                        })
        );

        // Each ShiftUpdateEvent rebuilds the model the same way. doOnError shows the dialog and
        // retry then resubscribes to the bus, so one failed load does not stop later updates.
        watch(
                getBus().toObservable(ShiftUpdateEvent.class)
                        .subscribeOn(Schedulers.io())
                        .map(shiftUpdateEvent -> {
                            ViewModel vm = new ViewModel();
                            vm.populate();
                            return vm;

                        })
                        .observeOn(JavaFxScheduler.platform())
                        .doOnError(err -> {
                            LOG.error("Can't get cash register instance", err);
                            showDialog(AlertUtils.cashRegisterDisconnectedDialog(bundle -> {
                            }));
                        })
                        .retry()
                        .subscribe(vm -> {
                            viewModel = vm;
                            render();

                            // The close-blocked state is read again from the activity after each
                            // reload, and the register-type rule then overrides it for income and
                            // outcome.
                            boolean isBlocked = ((ShiftActivity) fragment.getActivity()).isCloseBlocked();
                            incomeBtn.setDisable(isBlocked);
                            outcomeBtn.setDisable(isBlocked);
                            if(cashRegister instanceof ElvesCashRegister){
                                incomeBtn.setDisable(true);
                                outcomeBtn.setDisable(true);

                            }
                        }, err -> {
                            LOG.error("Can't get cash register instance", err);
                            showDialog(AlertUtils.cashRegisterDisconnectedDialog(bundle -> {
                            }));
                        })
        );
    }

    public void incomeClick() {


        try {

            // A ban is thrown into the catch below, so it shows the disconnected dialog rather
            // than the exception's message.
            if(isBan)throw new CashRegisterException(-10002);
                // When the holder yields null, the dialog's callback calls incomeClick again and
                // repeats the whole check.
                if (CashRegisterHolder.getInstance2() != null) {

                    getBus().postPlain("incomeMoney");
                } else {
                    showDialog(
                            AlertUtils.cashRegisterDisconnectedDialog(bundle -> {
                                incomeClick();
                            }));
                }

        } catch (CashRegisterException e) {
            LOG.error("Can't get cash register instance", e);
            showDialog(AlertUtils.cashRegisterDisconnectedDialog(bundle -> {
            }));
        }
    }

    public void outcomeClick() {

        try {

            // Same ban and null handling as incomeClick, but it posts outcomeMoney instead.
            if(isBan)throw new CashRegisterException(-10002);
                if (CashRegisterHolder.getInstance2() != null) {

                    getBus().postPlain("outcomeMoney");
                } else {
                    showDialog(
                            AlertUtils.cashRegisterDisconnectedDialog(
                                    bundle -> {
                                        outcomeClick();
                                    }));
                }

        } catch (CashRegisterException e) {
            LOG.error("Can't get cash register instance", e);
            showDialog(AlertUtils.cashRegisterDisconnectedDialog(bundle -> {
            }));
        }
    }

    /**
     * Expects viewModel.shift to be set; populate leaves it null when there is no current shift.
     */
    private void render() {
        Shift localShift = viewModel.shift;

        shiftTitleView.setText("СМЕНА № " + localShift.getSoftShiftNumber());
        shiftDescView.setText("открыта " + DateUtils.format(localShift.getSoftStartTime(), DateUtils.DateFormat.DAY_MONTH_TIME));

        try {
            // The shift's user is refreshed from the database before its login is read; a SQL
            // failure is only logged, and the login is then taken from the entity as it was
            // loaded.
            UsersDao.getInstance().refresh(localShift.getUser());
        } catch (SQLException e) {
            LOG.error("Can't refresh DB entity", e);
        }
        shiftUserName.setText(localShift.getUser().getLogin());

        cashRegisterNotConnected.setVisible(!viewModel.isCashRegisterConnected);
        currentMoneyView.setText(AmountUtils.format(viewModel.currentSum));
        startMoneyView.setText(AmountUtils.format(viewModel.startSum));

    }

    public void closeShift() {
        // While the activity blocks closing, the click does nothing and shows no dialog.
        if (((ShiftActivity) fragment.getActivity()).isCloseBlocked()) return;

        try {
                // Unlike income and outcome, a ban here shows the exception message in the
                // register error dialog.
                if(isBan)throw new CashRegisterException(-10002);
            if (CashRegisterHolder.getInstance2() != null) {

                ((ShiftActivity) fragment.getActivity()).confirmCoordinatedClose();
            } else {
                showDialog(
                        AlertUtils.cashRegisterDisconnectedDialog(
                                bundle -> {
                                    closeShift();
                                }));
            }
        } catch (CashRegisterException e) {
            LOG.error("Can't get cash register instance", e);
            showCashRegisterError(e.getMessage());
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Subscribes to the activity's close-blocked stream each time the panel is shown. Every
        // value updates all three buttons, and income and outcome stay disabled for an
        // ElvesCashRegister whatever the flag.
        watch(
                ((ShiftActivity) fragment.getActivity()).observeCloseBlocked()
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(isBlocked -> {
                            shiftBtn.setDisable(isBlocked);
                            incomeBtn.setDisable(isBlocked || cashRegister instanceof ElvesCashRegister);
                            outcomeBtn.setDisable(isBlocked || cashRegister instanceof ElvesCashRegister);
                        })
        );
    }

    /**
     * Serializable snapshot of what the panel shows, built off the JavaFX thread.
     */
    public static class ViewModel implements Serializable {
        public Shift shift;
        public long startSum;
        public long currentSum;
        public boolean isCashRegisterConnected;

        private void populate() throws CashRegisterException {
            // A CashRegisterException from getInstance2 escapes populate and fails the load, which
            // leads to the disconnected dialog.
            isCashRegisterConnected = CashRegisterHolder.getInstance2().isConnected();
            shift = ShiftsDao.getInstance().getCurrentShift();
            // Without a current shift, both sums keep their default of 0.
            if (shift != null) {
                startSum = ShiftUtils.getStartShiftTotalSum();
                currentSum = ShiftUtils.getCurrentMoneyTotalSum();
            }
        }
    }

    public void showCashRegisterError(String errorText) {
        showDialog(new Dialog.Builder()
                .setTitle("ОШИБКА ККТ ")
                .setBody(errorText)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                }).build()
        );
    }
}
