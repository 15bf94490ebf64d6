/*
 * Drives the login screen: it fills a spinner with the stored user names, checks the typed
 * password, then connects the cash register off the UI thread and, on success, posts a
 * loginUserEvent on the bus. Before that post, a pinpad from the config file may have its model
 * name fetched and saved, but only when no model entity is stored yet. Connection errors and a
 * false login result each end in a dialog. A wrong password marks the password field, and any
 * typing clears the mark. Help and shutdown clicks post an event or stop the app.
 */
package ru.zalnera.cashregister.ui.controller.login;

import io.reactivex.Single;
import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CashRegisterModelDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.CashRegisterModelEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.repo.PinpadRepoImpl;
import ru.zalnera.cashregister.domain.repo.cash_register.CashRegisterRepoHolder;
import ru.zalnera.cashregister.domain.repo.local.cache.UserManager;
import ru.zalnera.cashregister.domain.util.SystemUtils;
import ru.zalnera.cashregister.domain.util.rx.RxSchedulers;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainEvent;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.TextSpinner;
import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;

public class LoginController extends Controller {
    private static final Logger LOG = LoggerFactory.getLogger(LoginController.class);
    /**
     * Plain event name posted by onHelpClick for whatever shows the login help.
     */
    public static final String EVENT_LOGIN_SHOW_HELP = "eventLoginShowHelp";

    @FXML
    TextSpinner loginSpinner;

    @FXML
    TextInputView passwordView;

    @FXML
    Label lbVersion;

    private PreferencesHelper prefsHelper;


    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        prefsHelper = PreferencesHelperProvider.get();
        lbVersion.setText("v " + PreferencesHelperProvider.get().getAppVersion());
        passwordView.setTitle("Пароль");

        // Spinner items are the user names in the order UsersDao returns them; login later looks
        // the user up again by the selected name.
        List<String> users = new ArrayList<>();
        for(User user : UsersDao.getInstance().getUsers()) {
            users.add(user.getUserName());
        }

        loginSpinner.setItems(users);

        // Pressing Enter in the password field starts login().
        passwordView.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                login();
            }
        });

        // Any change to the password text removes the error mark that showError set.
        watch(
                JavaFxObservable.valuesOf(
                        passwordView.getTextProperty()
                ).subscribe(s -> passwordView.clearError())
        );
    }

    public void login() {
        showProgress("Подключение кассы");
        // The user is found again by the spinner text, and the password check below gets whatever
        // this lookup returns.
        User user = UsersDao.getInstance().getUserByName(loginSpinner.getText());
        if (UserManager.INSTANCE.login(user, passwordView.getText())) {
            // The register repo is fetched and logged in on the io scheduler so the UI thread is
            // not blocked; the Boolean result is handled back on the ui scheduler.
            watch(
                    Single.fromCallable(CashRegisterRepoHolder.INSTANCE::getCashRegisterRepo)
                            .subscribeOn(RxSchedulers.io())
                            .map(cashRegisterRepo -> cashRegisterRepo.login(user))
                            .observeOn(RxSchedulers.ui())
                            .subscribe(aBoolean -> {
                                hideProgress();
                                // True means the register accepted the login; false shows a dialog
                                // whose button still posts loginUserEvent.
                                if (aBoolean) {
                                    PinpadRepoImpl pinpadRepo = new PinpadRepoImpl("pinpad_config.json");
                                    Pinpad pinpad = pinpadRepo.getPinpad();
                                    if (pinpad != null) {
                                        CashRegisterModelEntity cashRegisterModelEntity = CashRegisterModelDao.getInstance().getCashRegisterModelEntity();
                                        // The pinpad model is queried only when no entity is
                                        // stored yet; once one is saved, later logins skip this
                                        // read.
                                        if (cashRegisterModelEntity == null) {
                                            // The model name is read on the io scheduler; the login
                                            // event is posted once the read ends, even if it fails.
                                            watch(pinpad.getModelName()
                                                    .subscribeOn(RxSchedulers.io())
                                                    .observeOn(RxSchedulers.ui())
                                                    .subscribe(modelName -> {
                                                        CashRegisterModelEntity modelEntity = new CashRegisterModelEntity();
                                                        modelEntity.setPinpad(modelName);
                                                        CashRegisterModelDao.getInstance().setCashRegisterModelEntity(modelEntity);
                                                        getBus().post(new PlainEvent("loginUserEvent"));
                                                    }, error -> {
                                                        LOG.error(error.getMessage());
                                                        getBus().post(new PlainEvent("loginUserEvent"));
                                                    }));
                                            // Returning here stops the loginUserEvent below from
                                            // being posted a second time, because the async
                                            // callbacks post it instead.
                                            return;
                                        }
                                    }
                                    // Reached when there is no pinpad or a model entity already
                                    // exists.
                                    getBus().post(new PlainEvent("loginUserEvent"));
                                } else {
                                    showCashRegisterDisconnectedError();
                                }
                            },
                                    throwable -> {
                                        // An error from fetching the repo or logging in ends in a
                                        // dialog whose button does nothing, so the user stays on
                                        // this screen.
                                        hideProgress();
                                        showCashRegisterDisconnectedError(throwable);
                                    }));
        } else {
            // On a wrong password, progress is hidden and no connection is tried.
            showError("Неверный пароль");
            hideProgress();
        }
    }

    private void showCashRegisterDisconnectedError(Throwable throwable) {
        LOG.error(throwable.getMessage());
        String errorMessage = "Нет связи с ККТ. Выполнение операции в данный момент невозможно";
        if (throwable instanceof CashRegisterException) {
            CashRegisterException ex = (CashRegisterException) throwable;
            if (ex.code == CashRegisterException.DRIVER_NOT_FOUND) {
                // the exception message is a format template taking the JVM bitness and a path suffix
                String bitMode = System.getProperty("sun.arch.data.model");
                // With bitMode "32" the suffix argument is " (86)\" and with "64" it is a single
                // backslash.
                errorMessage = String.format(Locale.getDefault(), throwable.getMessage(), bitMode,
                        Integer.parseInt(bitMode) == 32 ? " (86)\\" : "\\");
            }
        }
        // The dialog shows either the generic message or the filled-in driver message.
        showDialog(new Dialog.Builder()
                .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                .setBody(errorMessage)
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {

                }).build());
    }

    private void showCashRegisterDisconnectedError() {
        showDialog(new Dialog.Builder()
                .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                .setBody("Не удалось выполнить подключение. Проверьте соединение ")
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                    getBus().post(new PlainEvent("loginUserEvent"));
                }).build());
    }

    /**
     * Marks the password field as in error; the text listener set up in onCreate clears the mark.
     */
    private void showError(String error) {
        passwordView.showError();
    }

    public void onTurnOffClick() {
        SystemUtils.shutdownApp();
    }

    public void onHelpClick() {
        getBus().postPlain(EVENT_LOGIN_SHOW_HELP);
    }


}
