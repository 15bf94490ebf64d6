/*
 * Connects an already chosen register config over an IP address that the user types. onCreate
 * reads the config and company INN from the bundle and filters the address field so that it can
 * only hold a prefix of an IPv4 address. onShow builds a helper that receives the repository, the
 * config and the INN; on success its callbacks finish the activity with the connected item. Errors
 * appear as a notification on the root pane, and a failure to connect also opens a dialog.
 * connectClick passes the current field text to the helper.
 */
package ru.zalnera.cashregister.ui.controller.cash_register_selection;

import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.function.UnaryOperator;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextFormatter;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.CashRegisterIpConnectionHelper;
import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.domain.repo.cash_register.CashRegisterRepoHolder;
import ru.zalnera.cashregister.ui.activity.CashRegisterSelectionActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.notification.ErrorNotification;
import ru.zalnera.cashregister.ui.widget.controls.notification.Notification;
import ru.zalnera.cashregister.ui.widget.controls.notification.NotificationPane;
import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;

public class CashRegisterWifiConnectionController extends Controller {
    private static final Logger LOG = LoggerFactory.getLogger(CashRegisterWifiConnectionController.class);

    @FXML
    NotificationPane root;

    @FXML
    Button connectBtn;

    @FXML
    TextInputView ipAddress;

    private CashRegisterIpConnectionHelper cashRegisterIpConnectionHelper;
    /**
     * A single notification instance is reused, and each error replaces its body text.
     */
    private Notification notification = new ErrorNotification();
    private String companyInn;
    private RegisterConfig cashRegistersConfig;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        cashRegistersConfig = (RegisterConfig) bundle.getSerializable("EXTRA_REGISTER_CONFIG");
        companyInn = bundle.getString("EXTRA_COMPANY_INN");
        ipAddress.setTitle("IP-адрес кассы");

        String regex = makePartialIPRegex();
        // A TextFormatter filter that returns null rejects the edit and leaves the field as it
        // was. Example: "192.168." is accepted, while typing "256" or a fifth block is rejected.
        UnaryOperator<TextFormatter.Change> ipAddressFilter = c -> {
            String text = c.getControlNewText();
            if (text.matches(regex)) {
                return c;
            } else {
                return null;
            }
        };
        ipAddress.setTextFormatter(new TextFormatter(ipAddressFilter));
    }

    private String makePartialIPRegex() {
        // One block matches 0 to 199 in up to three digits, 200 to 249, or 250 to 255, or it may
        // be empty. An empty block lets "", "10." and "1..2" pass as partial input.
        String partialBlock = "(([01]?[0-9]{0,2})|(2[0-4][0-9])|(25[0-5]))";
        String subsequentPartialBlock = "(\\." + partialBlock + ")";
        // An optional first block is followed by up to three dot-prefixed blocks, for at most four
        // blocks in all.
        String ipAddress = partialBlock + "?" + subsequentPartialBlock + "{0,3}";
        return "^" + ipAddress;
    }

    @Override
    public void onShow() {
        super.onShow();

        CashRegisterSelectionActivity activity = (CashRegisterSelectionActivity) super.fragment.getActivity();

        // A new helper is created on every onShow, and its callbacks close over the activity
        // fetched above.
        cashRegisterIpConnectionHelper = new CashRegisterIpConnectionHelper(CashRegisterRepoHolder.INSTANCE.getCashRegisterRepo(), cashRegistersConfig, companyInn) {
            @Override
            public void onCashRegisterSelected(CashRegisterItem cashRegisterItem) {
                activity.finish();
                activity.setResult(cashRegisterItem);
            }

            @Override
            public void onFirmwareException(Throwable e) {
                LOG.warn("Cash register firmware error", e);
                // A firmware failure only shows the notification; no dialog is opened.
                CashRegisterWifiConnectionController.this.onError("Не удалось подключить выбранную кассу");

            }

            @Override
            public void onErrorInnMismatch(String cashRegisterInn, String companyInn) {
                LOG.warn("Selected cash register inn mismatch");
                String errorMsg = String.format("ИНН кассового аппарата (%s) и ИНН компании (%s) не совпадают", cashRegisterInn, companyInn);
                // An INN mismatch is shown only as a notification, so the user can edit the
                // address and try again.
                CashRegisterWifiConnectionController.this.onError(errorMsg);
            }

            @Override
            public void onErrorUnableToConnectCashRegister(Throwable throwable) {
                LOG.warn(throwable.getMessage());
                CashRegisterWifiConnectionController.this.onError("Не удалось подключить выбранную кассу");

                String errorMessage = "Нет связи с ККТ. Выполнение операции в данный момент невозможно";

                if (throwable instanceof CashRegisterException) {
                    CashRegisterException ex = (CashRegisterException)throwable;
                    // Error message is a format template for the JVM bitness and path suffix
                    if (ex.code == CashRegisterException.DRIVER_NOT_FOUND) {
                        //JVM bitness: 32 or 64
                        final String bitMode = System.getProperty("sun.arch.data.model");
                        errorMessage = String.format(Locale.getDefault(),
                                throwable.getMessage(),
                                bitMode,
                                Integer.parseInt(bitMode) == 32 ? (" (86)\\") : ("\\"));
                    }
                }

                CashRegisterWifiConnectionController.this.showDialog(new Dialog.Builder()
                        .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                        .setBody(errorMessage)
                        .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                        })
                        .build()
                );
            }

            @Override
            public void subscribe(Disposable disposable) {
                // Helper subscriptions are handed to the controller's watch.
                CashRegisterWifiConnectionController.this.watch(disposable);
            }

            @Override
            public void showProgress() {
                CashRegisterWifiConnectionController.this.showProgress();
            }

            @Override
            public void hideProgress() {
                CashRegisterWifiConnectionController.this.hideProgress();
            }
        };
    }

    private void onError(String error) {
        root.notify(notification.setBodyText(error));
    }

    public void connectClick(ActionEvent actionEvent) {
        // The filter only guarantees a prefix of an address, so the text passed here may be empty
        // or incomplete, such as "192.168.".
        cashRegisterIpConnectionHelper.connect(ipAddress.getText());
    }
}
