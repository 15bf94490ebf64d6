/*
 * Drives the general settings screen. onCreate fills each field from stored preferences, the
 * payment-type DAO and the cash register's OFD settings. It then posts a bus event whenever
 * certain fields gain focus, so other views can open an editor, and it listens for the matching
 * value events that write the chosen value back. Some of those value events also persist at once.
 * The remaining fields are saved only when an "applySettings" event arrives, and only if they
 * differ from the old* snapshots taken in onCreate. A newly entered API token is verified with a
 * blocking remote call before it is saved, and then the local module is started asynchronously.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import com.annimon.stream.Objects;
import com.jfoenix.controls.JFXToggleButton;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.sources.Change;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.model.ColorSwitcher;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.local.prefs.model.SkuDetails;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.HonestSignHandler;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.CdnInfoResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.LocalHonestSignManagerProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.InitLocalHonestSignEvent;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.TsPiotManagerProvider;
import ru.zalnera.cashregister.commons.utils.DateUtils;
import ru.zalnera.cashregister.domain.util.SkuDetailsUtil;
import ru.zalnera.cashregister.domain.util.rx.RxSchedulers;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.bus.event.settings.DateFieldFocus;
import ru.zalnera.cashregister.ui.bus.event.settings.PaymentTypesFocus;
import ru.zalnera.cashregister.ui.bus.event.settings.PaymentTypesSelectedEvent;
import ru.zalnera.cashregister.ui.bus.event.settings.TimeFieldFocus;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.textFields.SettingsTextField;

public class CommonSettingsController extends Controller {

    /**
     * Stays null when the register throws or returns no settings. In that case applySettings never
     * pushes OFD settings, because it requires a non-null current value to compare against.
     */
    private OfdSettings currentOfdSettings;

    @FXML
    private SettingsTextField tfDate;
    @FXML
    private SettingsTextField tfTime;
    @FXML
    private SettingsTextField tfBanknotes;
    @FXML
    private SettingsTextField tfPaymentTypes;
    @FXML
    private SettingsTextField tfSkuDetails;
    @FXML
    private SettingsTextField tfColor;
    @FXML
    public SettingsTextField tfFullScreen;
    @FXML
    public SettingsTextField tfVirtualKeyboard;
    @FXML
    public SettingsTextField tfManualInputVat;
    @FXML
    public SettingsTextField tfManualInputTax;
    @FXML
    public SettingsTextField tfOfdHost;
    @FXML
    public SettingsTextField tfOfdPort;
    @FXML
    public SettingsTextField tfReadKKM;
    @FXML
    public SettingsTextField tfPrintedSettings;
    @FXML
    public SettingsTextField tfDefaultMail;
    @FXML
    public SettingsTextField tfApiToken;
    @FXML
    public SettingsTextField tfNetworkTimeout;
    @FXML
    public SettingsTextField tfTimeToCheck;
    /**
     * Its selected state drives two bindings set in onCreate: the token field is visible only when
     * the switch is off, and the check button only when it is on.
     */
    @FXML
    public JFXToggleButton tsPiotEnabledSwitch;
    @FXML
    public Button checkTsPiotButton;

    private static final Logger LOG = LoggerFactory.getLogger(CommonSettingsController.class);

    private final PaymentTypesDao paymentTypesDao = PaymentTypesDao.getInstance();

    private PrintedSettings printedSettings;
    /**
     * Snapshots are captured once in onCreate. applySettings compares the current field text
     * against them so that unchanged values are not written back.
     */
    private String oldPermissiveModeApiToken;
    private String oldTimeToCheck;
    private String oldNetworkTimeout;

    /**
     * Starts as the stored address and is replaced with the mail field's text whenever a
     * printedSettings value event arrives.
     */
    private String defaultMail;
    private boolean oldTsPiotEnabled;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // The current moment is read once and only sets the initial text of the date and time
        // fields.
        Calendar calendar = Calendar.getInstance();

        Date date = calendar.getTime();

        // маскирование для tfApiToken, не даёт вводить неограниченное количество буков
        tfApiToken.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // The token is kept to 36 characters, which is 32 characters plus 4 hyphens in groups
            // of 8-4-4-4-12. Truncating calls setText, which fires this listener again with the
            // shorter value, and that pass does the formatting.
            if (newValue.length() > 36) {
                tfApiToken.setText(newValue.substring(0, 36));
                return;
            }
            // Hyphens are stripped first so formatting can be repeated. For raw input "abcdefghi"
            // the length is 9, so one hyphen goes in at index 8, giving "abcdefgh-i". Insert
            // indexes are fixed positions in the growing builder, but each check uses the
            // pre-insert length.
            final StringBuilder formattedText = new StringBuilder(newValue.replace("-", ""));
            int length = formattedText.length();

            if (length > 8) {
                formattedText.insert(8, '-');
            }
            if (length > 13) {
                formattedText.insert(13, '-');
            }
            if (length > 18) {
                formattedText.insert(18, '-');
            }
            if (length > 23) {
                formattedText.insert(23, '-');
            }

            // The caret is read before the text is replaced. The setText call re-enters this
            // listener, which rebuilds the same string, so the nesting ends there.
            int caretPosition = tfApiToken.getCaretPosition();
            tfApiToken.setText(formattedText.toString());

             // Корректировка позиции каретки
             if (caretPosition == 8 || caretPosition == 13 || caretPosition == 18 || caretPosition == 23) {
                 caretPosition++;
             }
             tfApiToken.positionCaret(Math.min(caretPosition, formattedText.length()));
        });


        // Маскирование для tfTimeToCheck
        tfTimeToCheck.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // Null or empty text is left alone so the field can be cleared. Lower bounds are not
            // enforced here; validateTimeToCheck rejects values below 0.1 at apply time.
            if (newValue != null && !newValue.isEmpty()) {
                // Проверяем, является ли строка числом с максимум двумя цифрами и допустимым одним знаком после запятой/точки
                if (newValue.matches("\\d{0,2}([.,]\\d?)?")){
                    try {
                        // Преобразование строки в число
                        double value = Double.parseDouble(newValue.replace(',', '.'));

                        // Проверка диапазона значения
                        if (value > 10.0) {
                            tfTimeToCheck.setText(oldValue);  // Если значение больше 10, возвращаем старое значение
                        }
                    } catch (NumberFormatException ex) {
                        // Если возникла ошибка преобразования (например, строка содержит недопустимые символы)
                        tfTimeToCheck.setText(oldValue);
                    }
                } else {
                    // Если строка не соответствует формату, возвращаем старое значение
                    tfTimeToCheck.setText(oldValue);
                }
            }
        });


        tfDate.setText(DateUtils.format(date, DateUtils.DateFormat.DAY_MONTH_YEAR));
        tfTime.setText(DateUtils.format(date, DateUtils.DateFormat.TIME));

        tfBanknotes.setText(PreferencesHelperProvider.get().getBanknoteTypes());
        tfSkuDetails.setText(SkuDetailsUtil.toString(PreferencesHelperProvider.get().getSkuDetails()));
        // The fullscreen and virtual-keyboard flags are stored as booleans, and their Mode enums
        // map each boolean to the display name shown here.
        tfFullScreen.setText(FullScreenChangeController.Mode.getByValue(PreferencesHelperProvider.get().isFullscreenModeEnable()).getName());
        tfVirtualKeyboard.setText(VirtualKeyboardChangeController.Mode.getByValue(PreferencesHelperProvider.get().isVirtualKeyboardEnable()).getName());
        tfColor.setText(PreferencesHelperProvider.get().getSystemColor().name);
        tfManualInputVat.setText(PreferencesHelperProvider.get().getManualInputVat().getName());
        tfManualInputTax.setText(PreferencesHelperProvider.get().getTaxSystem().title);
        tfPaymentTypes.setText(loadPaymentTypes());
        tfReadKKM.setText(PreferencesHelperProvider.get().getTimeoutKM());
        printedSettings = PreferencesHelperProvider.get().getPrintedSettings();
        tfPrintedSettings.setText(printedSettings.title);
        defaultMail = PreferencesHelperProvider.get().getDefaultMailAddress();

        // Поле почты по умолчанию показывается только при корректном адресе, скрытое поле не занимает места
        if(!EmailValidator.getInstance().isValid(defaultMail)) {
            tfDefaultMail.setVisible(false);
            tfDefaultMail.managedProperty().bind(tfDefaultMail.visibleProperty());
        }
        else {
            tfDefaultMail.setVisible(true);
            tfDefaultMail.setText(defaultMail);
        }

        oldPermissiveModeApiToken = PreferencesHelperProvider.get().getHonestSignHeader();
        tfApiToken.setText(oldPermissiveModeApiToken);

        // токен показывается только при выключенном ТС ПИоТ
        tfApiToken.visibleProperty().bind(tsPiotEnabledSwitch.selectedProperty().not());
        // Binding managed to visible means the token row takes no space while the TsPiot switch is
        // on.
        tfApiToken.managedProperty().bind(tfApiToken.visibleProperty());

        oldTimeToCheck = PreferencesHelperProvider.get().getHonestSignTimeToCheck();
        tfTimeToCheck.setText(oldTimeToCheck);

        oldNetworkTimeout = PreferencesHelperProvider.get().getNetworkTimeout();
        tfNetworkTimeout.setText(oldNetworkTimeout);

        oldTsPiotEnabled = PreferencesHelperProvider.get().isTsPiotEnabled();
        // Both bindings are already in place, so setting the switch here immediately shows or
        // hides the token field and the check button.
        tsPiotEnabledSwitch.setSelected(oldTsPiotEnabled);

        checkTsPiotButton.visibleProperty().bind(tsPiotEnabledSwitch.selectedProperty());
        checkTsPiotButton.managedProperty().bind(checkTsPiotButton.visibleProperty());


        // Runs before the subscriptions. If the register cannot be reached, a dialog is shown
        // while the OFD fields stay disabled with placeholder text.
        loadOfdSettings();

        // Filtering on getNewVal passes only focus-gained transitions. Each time a field gains
        // focus, exactly one event is posted, and losing focus posts nothing.
        watch(JavaFxObservable.changesOf(tfDate.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new DateFieldFocus())));

        watch(JavaFxObservable.changesOf(tfTime.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new TimeFieldFocus())));

        watch(JavaFxObservable.changesOf(tfBanknotes.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("banknoteFocus", tfBanknotes.getText()))));

        watch(JavaFxObservable.changesOf(tfPaymentTypes.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PaymentTypesFocus())));

        watch(JavaFxObservable.changesOf(tfSkuDetails.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("skuDetailsFocus", tfSkuDetails.getText()))));

        watch(JavaFxObservable.changesOf(tfColor.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("colorFocus", tfColor.getText()))));

        watch(JavaFxObservable.changesOf(tfFullScreen.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("fullScreenFocus", tfFullScreen.getText()))));

        watch(JavaFxObservable.changesOf(tfVirtualKeyboard.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("virtualKeyboardFocus", tfVirtualKeyboard.getText()))));

        watch(JavaFxObservable.changesOf(tfManualInputVat.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("manualInputVatFocus", tfManualInputVat.getText()))));

        watch(JavaFxObservable.changesOf(tfManualInputTax.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("manualInputTaxFocus", tfManualInputTax.getText()))));

        watch(JavaFxObservable.changesOf(tfPrintedSettings.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("printedSettingsFocus", tfPrintedSettings.getText()))));

        watch(JavaFxObservable.changesOf(tfDefaultMail.focusedProperty())
                .filter(Change::getNewVal)
                .subscribe(c -> getBus().post(new PlainValueEvent<>("defaultMailSetFocus", tfPrintedSettings.getText()))));

        // Banknote, SKU and colour values are saved to preferences as soon as they arrive.
        // Fullscreen and virtual-keyboard values below only update the field text.
        watch(getBus().toPlainStringObservable("banknoteValue").subscribe(e -> {
            tfBanknotes.setText(e.getValue());
            PreferencesHelperProvider.get().setBanknoteTypes(e.getValue());
        }));

        watch(getBus().toPlainStringObservable("skuDetailsValue").subscribe(e -> {
            tfSkuDetails.setText(e.getValue());
            // fromString parses the text back into SkuDetails, reversing the
            // SkuDetailsUtil.toString call used for the initial text.
            SkuDetails skuDetails = SkuDetailsUtil.fromString(e.getValue());
            PreferencesHelperProvider.get().setSkuDetails(skuDetails);
        }));

        watch(getBus().toPlainStringObservable("colorValue").subscribe(e -> {
            tfColor.setText(e.getValue());
            PreferencesHelperProvider.get().setSystemColor(ColorSwitcher.colorFromName(e.getValue()));
        }));

        watch(getBus().toPlainStringObservable("fullScreenValue").subscribe(e -> tfFullScreen.setText(e.getValue())));
        watch(getBus().toPlainStringObservable("virtualKeyboardValue").subscribe(e -> tfVirtualKeyboard.setText(e.getValue())));
        // The payload is cast to LocalDate and converted to a Date at the start of that day in the
        // system time zone, because DateUtils.format takes a Date.
        watch(getBus().toPlainValueObservable("dateSelection").subscribe(e ->
                tfDate.setText(DateUtils.format(Date.from(((LocalDate) e.getValue()).atStartOfDay(ZoneId.systemDefault()).toInstant()),
                        DateUtils.DateFormat.DAY_MONTH_YEAR))));

        watch(getBus().toPlainValueObservable("timeValue").subscribe(timeEvent -> {
            tfTime.setText(((LocalTime) timeEvent.getValue()).format(DateTimeFormatter.ofPattern("HH:mm")));
        }));

        watch(getBus().toPlainValueObservable("manualInputVatValue").subscribe(e ->
                tfManualInputVat.setText(((TaxGroup) e.getValue()).getName())));

        watch(getBus().toPlainValueObservable("manualInputTaxValue").subscribe(e ->
                tfManualInputTax.setText(((TaxSystem) e.getValue()).title)));

        watch(getBus().toObservable(PaymentTypesSelectedEvent.class)
                .subscribe(event -> tfPaymentTypes.setText(toString(event.selectedPaymentTypes.stream()))));

        // If the mode is anything but ALWAYS and the mail field is empty, only a warning dialog is
        // shown and nothing is saved. Otherwise the address is saved (forced to "" for ALWAYS),
        // then the mode is saved. The boolean printed flag is true only for CASHIER_CHOICE. For
        // example, ALWAYS hides the field, saves "", and saves printed=false.
        watch(getBus().<PrintedSettings>toPlainValueObservable("printedSettings").subscribe(e -> {
            tfPrintedSettings.setText(e.getValue().title);
            tfDefaultMail.setVisible(e.getValue() != PrintedSettings.ALWAYS);

            // Эквивалент managedProperty = visibleProperty, если есть условие,
            // что при исчезновении tfDefaultMail поле не только скрывается, но и его расположение потом не занято
            tfDefaultMail.managedProperty().bind(tfDefaultMail.visibleProperty());

            defaultMail = tfDefaultMail.getText();

            if(StringUtils.isEmpty(defaultMail) && e.getValue() != PrintedSettings.ALWAYS) {
                showDialog(new Dialog.Builder()
                        .setTitle("Внимание! ")
                        .setBody("Необходимо заполнить поле почта по умолчанию и нажать продолжить")
                        .setPositiveBtn("Ок", result -> {
                        }).build());
            }
            else {
                defaultMail = e.getValue() == PrintedSettings.ALWAYS ? "" : defaultMail;
                PreferencesHelperProvider.get().saveDefaultMailAddress(defaultMail);
                PreferencesHelperProvider.get().savePrintedSettings(e.getValue());
                PreferencesHelperProvider.get().savePrinted(e.getValue() == PrintedSettings.CASHIER_CHOICE);
            }
        }));

        // A second subscription to the same key repeats the title and visibility update without
        // saving anything.
        watch(getBus().toPlainValueObservable("printedSettings").subscribe(e -> {
            tfPrintedSettings.setText(((PrintedSettings) e.getValue()).title);
            tfDefaultMail.setVisible(e.getValue() != PrintedSettings.ALWAYS);
        }));


        // valuesOf emits the field's current text on subscribe and then each change. Only texts
        // that pass the email validator reach the subscriber, which posts the defaultMailSetFocus
        // event.
        Observable<String> tfDefaultMailObservable = JavaFxObservable.valuesOf(tfDefaultMail.textProperty());

        watch(tfDefaultMailObservable
                .filter(defaultMail -> EmailValidator.getInstance().isValid(defaultMail))
                .subscribe(s -> {
                            getBus().post(new PlainValueEvent<>("defaultMailSetFocus", tfManualInputTax.getText()));
                        }
                ));

        // Each setting is handled independently. An invalid value shows a dialog or a log entry
        // but does not stop the later settings from being processed.
        watch(getBus().toPlainObservable("applySettings").subscribe(plainEvent -> {
            OfdSettings newOfdSettings = null;
            try {
                // A non-numeric port logs the error and leaves newOfdSettings null, so the
                // comparison below skips pushing to the register.
                newOfdSettings = new OfdSettings(tfOfdHost.getText(), Integer.parseInt(tfOfdPort.getText()));
            } catch (NumberFormatException e) {
                LOG.error("Invalid OFD port", e);
            }
            // Settings go to the register only when both values exist and OfdSettings.equals
            // reports a difference. A register failure is logged, not shown.
            if (newOfdSettings != null && currentOfdSettings != null && !currentOfdSettings.equals(newOfdSettings)) {
                try {
                    CashRegisterHolder.getInstance2().setOfdSettings(newOfdSettings);
                } catch (CashRegisterException e) {
                    LOG.error("Failed to apply OFD settings", e);
                }
            }
            // An empty read-timeout field is ignored, so the stored value stays unchanged.
            if (StringUtils.isNotEmpty(tfReadKKM.getText())) {
                PreferencesHelperProvider.get().saveTimeoutKM(tfReadKKM.getText());
            }

            final String networkTimeout = tfNetworkTimeout.getText();
            if (!Objects.equals(oldNetworkTimeout, networkTimeout)) {
                PreferencesHelperProvider.get().setNetworkTimeout(networkTimeout);
            }

            final String timeToCheckStr = tfTimeToCheck.getText();
            // Invalid input, for example "" or "0,05", shows the range dialog and saves nothing. A
            // valid value is saved only if it differs from the snapshot.
            boolean isTimeToCheckValid = validateTimeToCheck(timeToCheckStr);
            if (!isTimeToCheckValid) {
                showDialog(new Dialog.Builder()
                        .setTitle("Внимание!")
                        .setBody("Время ответа должно быть от 0,1 до 10 сек")
                        .setPositiveBtn("Ок", result -> {
                        }).build());
            } else if (!Objects.equals(oldTimeToCheck, timeToCheckStr)) {
                PreferencesHelperProvider.get().saveHonestSignTimeToCheck(timeToCheckStr);
            }

            if (oldTsPiotEnabled != tsPiotEnabledSwitch.isSelected()) {
                PreferencesHelperProvider.get().setTsPiotEnabled(tsPiotEnabledSwitch.isSelected());
            }
            // выключено ПИоТ
            if (!tsPiotEnabledSwitch.isSelected()) {
                // There are four outcomes. An empty token clears the stored header without any
                // remote check. A length other than 36 shows an error. A token equal to the
                // snapshot does nothing. A new 36-character token is verified remotely.
                final String permissiveModeApiToken = tfApiToken.getText();
                boolean isTokenLengthValid = StringUtils.length(permissiveModeApiToken) == 36;
                boolean needInitLocalModule = false;
                if (permissiveModeApiToken.isEmpty()) {
                    PreferencesHelperProvider.get().saveHonestSignHeader(permissiveModeApiToken);
                } else if (!isTokenLengthValid) {
                    showDialog(new Dialog.Builder()
                            .setTitle("Внимание! ")
                            .setBody("Произошла ошибка в при вводе токена Честного знака." +
                                " Неверная длина токена")
                            .setPositiveBtn("Ок", result -> {
                            }).build());
                } else if (!Objects.equals(permissiveModeApiToken, oldPermissiveModeApiToken)) {
                    try {
                        // blockingGet makes the handler's thread wait for the CDN info request,
                        // which runs on the io scheduler. The token is saved only when a non-null
                        // response comes back; a null result or any exception shows the retry
                        // dialog instead.
                        CdnInfoResponseDto cdnInfoResponseDto = ApiHelper.INSTANCE.getCdnInfo(App.HONEST_SIGN_URL, permissiveModeApiToken)
                            .subscribeOn(RxSchedulers.io()).blockingGet();
                        if (cdnInfoResponseDto != null) {
                            PreferencesHelperProvider.get().saveHonestSignHeader(permissiveModeApiToken);
                            needInitLocalModule = true;
                        } else {
                            showDialog(new Dialog.Builder()
                                .setTitle("Внимание! ")
                                .setBody("Произошла ошибка в при вводе токена Честного знака. Попробуйте ещё раз.")
                                .setPositiveBtn("Ок", result -> {
                                }).build());
                        }
                    } catch (Exception e) {
                        showDialog(new Dialog.Builder()
                                .setTitle("Внимание! ")
                                .setBody("Произошла ошибка в при вводе токена Честного знака. Попробуйте ещё раз.")
                                .setPositiveBtn("Ок", result -> {
                                }).build());
                    }
                }
                // Local-module initialisation starts only after the new token has been verified
                // and saved.
                if (needInitLocalModule) {
                    initLocalHonestSign();
                }
            }
        }));
    }

    /**
     * Shows a progress message on subscribe, queries the TsPiot manager on the io scheduler and
     * handles the result on the ui scheduler. Success puts five fields of the response into a
     * dialog, where %n is the platform line separator and %d needs an integral timeout. Failure
     * shows the throwable's message.
     */
    public void checkTsPiot() {
        watch(TsPiotManagerProvider.get().getTsPiotInfo()
                .doOnSubscribe(disposable -> {
                    showProgress("Проверка связи с ТС ПиОТ");
                })
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.ui())
            .subscribe(event -> {
                hideProgress();
                // Всплывающее окно с информацией о ККТ
                final String printerInfo = String.format(
                        "ТС ПИоТ ID: %s%nЗН ККТ: %s%nЗН ФН: %s%nИНН ККТ: %s%nТаймаут проверки кода: %d мс",
                        event.getTspiotId(),
                        event.getKktSerial(),
                        event.getFnSerial(),
                        event.getKktInn(),
                        event.getCodesCheckTimeout()
                );

                showDialog(new Dialog.Builder()
                        .setTitle("Информация о ККТ")
                        .setBody(printerInfo)
                        .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                        })
                        .build());
            }, throwable -> {
                hideProgress();
                // Всплывающее окно с информацией об ошибке в виде string
                final String errorInfo = "ОШИБКА: " + throwable.getMessage();

                showDialog(new Dialog.Builder()
                        .setTitle("Информация о ККТ")
                        .setBody(errorInfo)
                        .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                        })
                        .build());
            }));
    }

    /**
     * Returns the date field's rendered height as the height of one settings row. It is 0 until
     * layout has run.
     */
    public double getScrollItemHeight() {
        return tfDate.getHeight();
    }

    /**
     * Shows progress, then runs initIfNeeded on io and handles events on the ui scheduler. Every
     * event hides the progress indicator. A Loading event also starts a HonestSignHandler on a new
     * single-thread executor with the stored base URL and shows an informational dialog. An Error
     * event clears the stored token when resetToken is set, then shows its message. Any other
     * event type only hides progress, and a stream error shows a fixed dialog.
     */
    private void initLocalHonestSign() {
        watch(LocalHonestSignManagerProvider.get().initIfNeeded()
            .doOnSubscribe(disposable -> {
                showProgress("Скачивается база данных локального модуля ЧЗ. Ориентировочное время готовности 1.5 – 2 часа. Можно продолжать работу");
            })
            .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.ui())
            .subscribe(event -> {
                hideProgress();
                if (event instanceof InitLocalHonestSignEvent.Loading) {
                    Executor executor = Executors.newSingleThreadExecutor();
                    executor.execute(new HonestSignHandler(PreferencesHelperProvider.get().getHonestSignBaseUrl()));
                    showDialog(new Dialog.Builder()
                            .setTitle("Локальный модуль ЧЗ")
                            .setBody("Скачивается база данных локального модуля ЧЗ. Ориентировочное время готовности 1.5 – 2 часа. Можно продолжать работу")
                            .setPositiveBtn("ПРОДОЛЖИТЬ", null)
                            .build());
                } else if (event instanceof InitLocalHonestSignEvent.Error) {
                    if (((InitLocalHonestSignEvent.Error) event).resetToken) {
                        PreferencesHelperProvider.get().saveHonestSignHeader("");
                    }
                    showDialog(new Dialog.Builder()
                            .setTitle("Локальный модуль ЧЗ")
                            .setBody(((InitLocalHonestSignEvent.Error) event).message)
                            .setPositiveBtn("ПРОДОЛЖИТЬ", null)
                            .build());
                }
            }, throwable -> {
                hideProgress();
                showDialog(new Dialog.Builder()
                        .setTitle("Проверка ЛМ ЧЗ")
                        .setBody("Локальный модуль ЧЗ не установлен")
                        .setPositiveBtn("ПРОДОЛЖИТЬ", null)
                        .build());
            }));
    }

    /**
     * Only active payment types that are also flagged as displayed are listed. With none, the
     * field becomes an empty string.
     */
    private String loadPaymentTypes() {
        return toString(paymentTypesDao.getActivePaymentTypes().stream()
                .filter(PaymentType::isDisplayed));
    }

    /**
     * Shared by the initial load and the selection event, so both render names the same way, for
     * example "Cash, Card".
     */
    private String toString(Stream<PaymentType> typeStream) {
        return typeStream
                .map(PaymentType::getName)
                .collect(Collectors.joining(", "));
    }

    /**
     * Placeholder text and disabled state are set first, so they remain whenever the register
     * throws or returns null. The fields are enabled only after real settings are read.
     */
    private void loadOfdSettings() {
        tfOfdHost.setText("Отсутствует подключение к ККТ");
        tfOfdHost.setDisable(true);
        tfOfdPort.setText("0");
        tfOfdPort.setDisable(true);
        try {
            currentOfdSettings = CashRegisterHolder.getInstance2().getOfdSettings();
            if (currentOfdSettings != null) {
                tfOfdHost.setText(currentOfdSettings.getHost());
                tfOfdHost.setDisable(false);
                tfOfdPort.setText(currentOfdSettings.getPort().toString());
                tfOfdPort.setDisable(false);
            }
        } catch (CashRegisterException e) {
            LOG.error("Failed to get current OFD settings", e);
            showCashRegisterDisconnectedError();
        }
    }

    private void showCashRegisterDisconnectedError() {
        showDialog(new Dialog.Builder()
                .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                .setBody("Нет связи с ККТ. Невозможно выполнить настройку подключения к УТМ.")
                .setPositiveBtn("ПРОДОЛЖИТЬ", result -> {
                })
                .build());
    }

    /**
     * Accepts 0.1 to 10.0 inclusive, with a comma or dot separator. "0,1" becomes 0.1 and passes,
     * "10" passes, and "10.5", "0" or empty text return false.
     */
    private boolean validateTimeToCheck(String timeToCheckStr) {
        if (timeToCheckStr == null || timeToCheckStr.isEmpty()) {
            return false;
        }

        try {
            // Заменяем запятую на точку и преобразуем строку в число
            double value = Double.parseDouble(timeToCheckStr.replace(',', '.'));
            // Проверка диапазона значения
            if (value < 0.1 || value > 10.0) {
                return false;
            }
        } catch (NumberFormatException ex) {
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
