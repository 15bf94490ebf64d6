/*
 * Opens a shift from a side panel that also shows the active user's name. startShift prints an X
 * report on the calling thread, then runs ShiftUtils.openShift on an IO thread and posts
 * ShiftUpdateEvent on the JavaFX thread when it returns true. The ban flag read in onCreate stops
 * the flow before any register call. Failures end in a dialog, and paper-related ones offer a
 * button that runs continuePrinting, which can reopen the same dialog.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.domain.repo.local.cache.UserManager;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.ShiftUpdateEvent;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class ShiftRightAdviceFragController extends Controller {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    public Label fio;
    PreferencesHelper preferencesHelper;

    /**
     * Read once in onCreate, so a changed preference applies only to a newly created controller.
     */
    private boolean isBan=false;

    @Override
    public void onCreate(@NotNull Bundle savedBundle) {
        super.onCreate(savedBundle);
        User user = UserManager.INSTANCE.getActiveUser();
        if (user != null) {
            // Each space becomes a line break, so every part of the name gets its own label line;
            // with no active user the label is left unchanged.
            fio.setText(user.getUserName().replace(" ", "\n"));
        }
        preferencesHelper = PreferencesHelperProvider.get();
        isBan = preferencesHelper.isBan();

    }

    public void startShift() {
        showProgress("Открытие смены");
        try {

            // Throwing routes the ban through the same catch as a register failure: no report is
            // printed, the progress is hidden and an error dialog shows the exception's message.
            if(isBan)throw new CashRegisterException(-10002);
            // The X report must succeed before opening is tried; any failure returns without
            // opening the shift.
            CashRegisterHolder.getInstance2().reportX();
        } catch (CashRegisterException e) {
            hideProgress();
            LOG.error("Failed to print reportX", e);
            showCashRegisterError(e.getMessage());
            return;
        }
        // Opening runs on the IO scheduler while results come back on the JavaFX thread, where the
        // progress indicator and dialogs are handled.
        watch(
                ShiftUtils.openShift(false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(res -> {
                            hideProgress();
                            if (res) {
                                getBus().post(new ShiftUpdateEvent());
                            }
                        }, throwable -> {
                            LOG.error("Failed to post shiftUpdate event", throwable);
                            hideProgress();
                            if (throwable instanceof ShtrihCashRegisterExeption) {
                                ShtrihCashRegisterExeption shtrihCashRegisterExeption= (ShtrihCashRegisterExeption) throwable;
                                // A paused print or missing paper gets the paper dialog; other
                                // Shtrih errors show their own message.
                                if(shtrihCashRegisterExeption.isWaitingforThePrintCommandToContinue()||shtrihCashRegisterExeption.isNoPaperError()){
                                    showNoPaperError();
                                }else{
                                    showCashRegisterError(shtrihCashRegisterExeption.getMessage());
                                }
                            } else{
                                showCashRegisterError(throwable.getMessage());
                            }
                        })
        );
    }

    public void showCashRegisterError(String errorText) {
        showDialog(new Dialog.Builder()
                .setTitle("ОШИБКА ККТ ")
                .setBody(errorText)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                }).build()
        );
    }

    public void showNoPaperError() {
        showDialog(new Dialog.Builder()
                .setTitle("Закончилась кассовая лента")
                .setBody("Вставьте новую ленту и нажмите ПРОДОЛЖИТЬ ПЕЧАТЬ")
                .setPositiveBtn("ПРОДОЛЖИТЬ ПЕЧАТЬ", result -> {
                    continuePrinting();
                })
                .build()
        );
    }


    /**
     * Uses only blocking calls: a first resume whose failure is only logged, a 300 ms pause, a
     * second resume that must succeed, and then a synchronous shift opening that posts
     * ShiftUpdateEvent when it returns true.
     */
    private void continuePrinting() {

        try {
            try {
                CashRegisterHolder.getInstance2().continuePrinting();

            } catch (CashRegisterException e) {
                LOG.error(e.getMessage());
            }
            Thread.sleep(300);

            CashRegisterHolder.getInstance2().continuePrinting();
            if (ShiftUtils.openShift(false).blockingGet()) {
                getBus().post(new ShiftUpdateEvent());
            }
        } catch (CashRegisterException | InterruptedException e) {
            if (e instanceof CashRegisterException) {
                CashRegisterException ee = (CashRegisterException) e;
                // If paper is still missing or the print is still paused, the same dialog is shown
                // again, so the user can retry until printing resumes.
                if (ee.isNoPaper2Error()||ee.isNoPaperError()||ee.isWaitingforThePrintCommandToContinue()) {
                    showNoPaperError();
                    LOG.error(e.getMessage());
                }

                // For code 114 the shift opening is still attempted.
                if (ee.code==114) {
                    if (ShiftUtils.openShift(false).blockingGet()) {
                        getBus().post(new ShiftUpdateEvent());
                    }

                }

            }

        }
    }
}
