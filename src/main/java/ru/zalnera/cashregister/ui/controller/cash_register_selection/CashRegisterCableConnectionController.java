/*
 * Runs the USB cable connection step of cash register selection. onCreate reads the register
 * config and company tax number from the bundle, and onShow wraps them in a
 * CashRegisterCableConnectionHelper subclass whose callbacks drive this screen. The helper reports
 * results back through those callbacks: errors switch the screen to a retry state and may open a
 * dialog, and success finishes the activity with the chosen register. Pressing retry restores the
 * waiting state and asks the helper to try again.
 */
package ru.zalnera.cashregister.ui.controller.cash_register_selection;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.CashRegisterCableConnectionHelper;
import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.domain.repo.cash_register.CashRegisterRepoHolder;
import ru.zalnera.cashregister.ui.activity.CashRegisterSelectionActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.NotificationEvent;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class CashRegisterCableConnectionController extends Controller {

    private static final Logger LOG = LoggerFactory.getLogger(CashRegisterCableConnectionController.class);

    @FXML
    Button retryButton;

    @FXML
    ProgressIndicator progressIndicator;

    @FXML
    Label statusLabel;

    /**
     * Set from the bundle in onCreate and passed to the helper in onShow, so onCreate must run
     * first.
     */
    private String companyInn;
    private RegisterConfig cashRegistersConfig;
    private CashRegisterCableConnectionHelper cashRegisterCableConnectionHelper;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // A negative progress value makes the JavaFX indicator spin indeterminately while the
        // connection is attempted.
        progressIndicator.setProgress(-1);
        cashRegistersConfig = (RegisterConfig) bundle.getSerializable("EXTRA_REGISTER_CONFIG");
        companyInn = bundle.getString("EXTRA_COMPANY_INN");
    }

    @Override
    public void onShow() {
        super.onShow();

        CashRegisterSelectionActivity activity = (CashRegisterSelectionActivity) fragment.getActivity();
        // A new helper is built each time the screen is shown, and its subscriptions are handed to
        // watch so the controller owns their disposal.
        cashRegisterCableConnectionHelper = new CashRegisterCableConnectionHelper(CashRegisterRepoHolder.INSTANCE.getCashRegisterRepo(), cashRegistersConfig, companyInn) {

            @Override
            public void subscribe(Disposable disposable) {
                watch(disposable);
            }

            @Override
            public void onFirmwareException(Throwable throwable) {
                LOG.warn(throwable.getMessage());
                onError("Не удалось подключить выбранную кассу");
            }

            @Override
            public void onErrorInnMismatch(String cashRegisterInn, String companyInn) {
                LOG.warn("Selected cash register inn mismatch");
                String errorMsg = String.format("ИНН кассового аппарата (%s) и ИНН компании (%s) не совпадают", cashRegisterInn, companyInn);
                onError(errorMsg);
            }

            @Override
            public void onErrorUnableToConnectCashRegister(Throwable throwable) {
                LOG.warn(throwable.getMessage());
                // The screen moves to its retry state first; then a dialog explains the failure.
                onError("Не удалось подключить выбранную кассу");

                String errorMessage = "Нет связи с ККТ. Выполнение операции в данный момент невозможно";
                if (throwable instanceof CashRegisterException) {
                    CashRegisterException ex = (CashRegisterException) throwable;
                    // For a missing driver the exception message is itself used as a format
                    // string, filled with the JVM bit width and a path suffix: a value of "32"
                    // gives " (86)\" and any other width gives "\".
                    if (ex.code == CashRegisterException.DRIVER_NOT_FOUND) {
                        final String bitMode = System.getProperty("sun.arch.data.model");
                        errorMessage = String.format(
                                Locale.getDefault(),
                                throwable.getMessage(),
                                bitMode,
                                Integer.parseInt(bitMode) == 32 ? " (86)\\" : "\\"
                        );
                    }
                }

                showDialog(new Dialog.Builder()
                        .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                        .setBody(errorMessage)
                        .setPositiveBtn("ПРОДОЛЖИТЬ", (dialog) -> {})
                        .build());
            }

            @Override
            public void onCashRegisterSelected(CashRegisterItem cashRegisterItem) {
                activity.finish();
                // The selected register is handed to the activity as its result right after finish
                // is called.
                activity.setResult(cashRegisterItem);
            }
        };

    }

    /**
     * Shared error path: posts a notification, shows the text in the status label, hides the
     * spinner and reveals the retry button.
     */
    private void onError(String text) {
        getBus().post(new NotificationEvent(text));
        statusLabel.setText(text);
        progressIndicator.setVisible(false);
        retryButton.setVisible(true);
    }

    /**
     * Resets the UI to the waiting state before delegating, and it needs the helper that onShow
     * creates.
     */
    public void retryConnection() {
        statusLabel.setText("Подключите кассу по USB-проводу");
        progressIndicator.setVisible(true);
        retryButton.setVisible(false);

        cashRegisterCableConnectionHelper.retryConnection();
    }
}
