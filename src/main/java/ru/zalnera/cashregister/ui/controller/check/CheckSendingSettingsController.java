/*
 * Edits how a check's receipt reaches the customer (by e-mail or by phone) and the customer's name
 * and INN, then writes them onto the check held by the shared PaymentProcessor. onCreate reads the
 * check and binds validation streams that enable or disable the save button and show the INN
 * warning. It also wires a ToggleGroup that swaps the single input row between e-mail and phone,
 * and finally loads existing values from the check. A counterparty picked in the search list fills
 * the fields through the bus. saveSetting stores the chosen contact and requisites, then posts
 * events that reset the payment step and unlock keyboard input.
 */
package ru.zalnera.cashregister.ui.controller.check;

import com.jfoenix.controls.JFXToggleButton;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.PhoneUtils;
import ru.zalnera.cashregister.commons.utils.RequisitesUtil;
import ru.zalnera.cashregister.domain.util.RxUtil;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CounterpartyRemoteSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.KeyboardInputLockEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.widget.controls.textFields.CustomTextField;
import ru.zalnera.cashregister.ui.widget.controls.textFields.MaskTextField;

public class CheckSendingSettingsController extends Controller {
    @FXML
    public RadioButton sendViaPhone;

    @FXML
    public RadioButton sendViaMail;

    @FXML
    public VBox phoneconteiner;

    @FXML
    public CustomTextField edittext;

    @FXML
    public JFXToggleButton printedPaperReceipt;

    @FXML
    private MaskTextField phoneinputid;

    @FXML
    public Label labelid;

    @FXML
    public CustomTextField customerInnId;

    @FXML
    public CustomTextField customerNameId;

    @FXML
    public Button saveButtonId;

    @FXML
    private Label lblInvalidInn;

    /**
     * Tracks which input is shown; saveSetting reads edittext when this is true and phoneinputid
     * when it is false.
     */
    private Boolean viaMail = true;

    private PaymentProcessor paymentProcessor;

    private Check check;

    private PaymentEvent payment;
    private PreferencesHelper preferencesHelper;

    @Override
    public void onCreate(@NotNull Bundle extras) {
        super.onCreate(extras);

        payment = (PaymentEvent) extras.getSerializable("PAYMENT");
        preferencesHelper = PreferencesHelperProvider.get();
        paymentProcessor = PaymentProcessorHolder.get();
        check = paymentProcessor.getCheck();

        PrintedSettings printedSettings = preferencesHelper.getPrintedSettings();
        // The paper-receipt toggle is shown only when the cashier may choose. Its initial state is
        // set before the listener near the end of onCreate is attached, so loading it does not
        // save it back.
        if (printedSettings == PrintedSettings.CASHIER_CHOICE) {
            printedPaperReceipt.setVisible(true);
            printedPaperReceipt.setSelected(preferencesHelper.getPrint());
        }

        // These five streams feed the save-button rule. Saving is disabled if a name or INN is
        // entered but the name is blank or the INN is not a valid 10- or 12-digit number. It is
        // also disabled if the active contact field is non-blank but not a valid e-mail or phone.
        // For example, the name Ivan with an empty INN disables saving, while an empty name, INN
        // and contact leave it enabled.
        Observable<String> mailText = JavaFxObservable.valuesOf(edittext.textProperty());
        Observable<String> innId = JavaFxObservable.valuesOf(customerInnId.textProperty());
        Observable<String> customerNameId = JavaFxObservable.valuesOf(this.customerNameId.textProperty());
        Observable<String> phoneText = JavaFxObservable.valuesOf(phoneinputid.textProperty());
        Observable<Boolean> mailSelected = JavaFxObservable.valuesOf(sendViaMail.selectedProperty());

        // Кнопка сохранения недоступна при неверных реквизитах покупателя или неверном адресе/телефоне
        watch(Observable.combineLatest(
                mailText,
                phoneText,
                mailSelected,
                customerNameId,
                innId,
                (mailAdressText, phoneNumberText, mailMode, customerNameText, customerInnText) ->
                        ((!StringUtils.isBlank(customerNameText) || !StringUtils.isBlank(customerInnText)) &&
                        (!StringUtils.isNotBlank(customerNameText) || (customerInnText.length() != 10 && customerInnText.length() != 12) || !RequisitesUtil.isValidINN(customerInnText))) ||
                        (mailMode ?
                            (!StringUtils.isBlank(mailAdressText) && !EmailValidator.getInstance().isValid(mailAdressText)) :
                            (!StringUtils.isBlank(phoneNumberText) && !PhoneUtils.isValidPhoneNumber(phoneNumberText)))
                )
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(saveButtonId::setDisable));

        // A counterparty chosen in the search list (posted by CounterpartyItemController)
        // overwrites the INN, name and e-mail fields, then a closeSearch message is posted.
        watch(getBus().toObservable(CounterpartyRemoteSelectEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(item -> {
                    customerInnId.setText(item.counterpartyRemote.getInn());
                    this.customerNameId.setText(item.counterpartyRemote.getName());
                    edittext.setText(item.counterpartyRemote.getEmail());

                    getBus().postPlain("closeSearch");
                }));

        // The INN warning is updated 100 ms after typing stops and stays hidden for an empty field
        // or a valid 10- or 12-digit INN; results are moved to the FX thread before the label is
        // touched.
        watch(RxUtil.toObservable((ObservableValue<String>) customerInnId.textProperty())
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(JavaFxScheduler.platform())
                .map(text -> text == null || text.isEmpty() || ((text.length() == 10 || text.length() == 12) && RequisitesUtil.isValidINN(text)))
                .subscribe(isValid -> lblInvalidInn.setVisible(!isValid)));

        // Selecting a radio button rebuilds the input row and fills it from the check's stored
        // e-mail or phone, or with an empty string.
        final ToggleGroup group = new ToggleGroup();

        group.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            if (group.getSelectedToggle() != null) {
                RadioButton selected = (RadioButton) group.getSelectedToggle();
                if (selected == sendViaMail) {
                    setCustomerEmail(Optional.ofNullable(check.getClientEmailAddress()).orElse(""));
                } else {
                    setCustomerPhone(Optional.ofNullable(check.getClientPhoneNumber()).orElse(""));
                }
            }
        });
        sendViaPhone.setToggleGroup(group);
        sendViaMail.setToggleGroup(group);
        // This is done after both buttons join the group, so the listener fires and shows the
        // e-mail row by default.
        sendViaMail.setSelected(true);
        // While phone mode is active, any edit containing a non-digit is reverted to the previous
        // text.
        edittext.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!viaMail) {
                if (!newValue.matches("\\d*")) {
                    edittext.setText(oldValue);
                }
            }
        });
        // Keeps the INN to at most 12 digits by restoring the previous value. The restore fires
        // this listener again with the old value, which passes.
        customerInnId.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.length() > 12) {
                customerInnId.setText(oldValue);
            } else if (!newValue.matches("\\d*")) {
                customerInnId.setText(oldValue);
            }
        });

        // Each change of the toggle writes the new choice to preferences.
        printedPaperReceipt.selectedProperty().addListener((observable, oldValue, newValue) -> onSavePreference(newValue));
        // This runs last, so the listeners above already apply to the loaded values.
        loadData(check);
    }

    private void onSavePreference(Boolean newValue) {
        PreferencesHelperProvider.get().savePrinted(newValue);
    }

    private void setCustomerPhone(String phone) {
        viaMail = false;
        // Only the label and the active input stay in the container. The first character of a
        // non-empty stored phone is dropped before it goes into the mask field.
        phoneconteiner.getChildren().clear();
        phoneconteiner.getChildren().addAll(labelid, phoneinputid);
        phoneinputid.setPromptText("Телефон покупателя");
        labelid.setText("Телефон покупателя");
        if (!phone.isEmpty())
            phoneinputid.setPlainText(phone.substring(1));
        else phoneinputid.setPlainText("");
    }

    private void setCustomerEmail(String customerEmail) {
        viaMail = true;
        phoneconteiner.getChildren().clear();
        phoneconteiner.getChildren().addAll(labelid, edittext);
        edittext.setPromptText("E-mail покупателя");
        labelid.setText("E-mail покупателя");
        edittext.setText(customerEmail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void saveCustomerName(String s) {
        paymentProcessor.getCheck().setCustomerName(s);
    }

    private void saveCustomerInn(String s) {
        paymentProcessor.getCheck().setCustomerInn(s);
    }

    /**
     * E-mail wins when both are stored. With neither stored, the default e-mail row from onCreate
     * stays. A null name or INN becomes empty text.
     */
    private void loadData(Check check) {
        if (StringUtils.isNotEmpty(check.getClientEmailAddress())) {
            sendViaMail.setSelected(true);
            setCustomerEmail(check.getClientEmailAddress());
        } else if (StringUtils.isNotEmpty(check.getClientPhoneNumber())) {
            sendViaPhone.setSelected(true);
            setCustomerPhone(check.getClientPhoneNumber());
        }
        customerNameId.setText(Optional.ofNullable(check.getCustomerName()).orElse(""));
        customerInnId.setText(Optional.ofNullable(check.getCustomerInn()).orElse(""));
    }

    /**
     * E-mail and phone are kept mutually exclusive on the check: saving one clears the other.
     */
    private void saveEmail(String s) {
        paymentProcessor.getCheck().setClientEmailAddress(s);
        paymentProcessor.getCheck().setClientPhoneNumber("");
    }

    /**
     * Only the digits of the masked text are stored.
     */
    private void savePhone(String s) {
        paymentProcessor.getCheck().setClientPhoneNumber(StringUtils.getDigits(s));
        paymentProcessor.getCheck().setClientEmailAddress("");
    }

    /**
     * The CounterpartyRemoteSelectEvent subscription in onCreate fills the fields and posts
     * closeSearch.
     */
    public void searchClient() {
        getBus().postPlain("openSearch");
    }

    /**
     * No validation happens here; only the save button's disabled state gates it. The contact for
     * the current mode is written first, then the name and INN as typed.
     */
    public void saveSetting() {
        if (viaMail) {
            saveEmail(edittext.getText());
        } else {
            savePhone(phoneinputid.getText());
        }

        saveCustomerName(customerNameId.getText());
        saveCustomerInn(customerInnId.getText());

        closeController();
    }

    /**
     * Resets the payment UI step and unlocks keyboard input.
     */
    public void closeController(){
        getBus().post(new PaymentEvent(PaymentEvent.UiStep.ON_PAYMENT_RESET));
        getBus().post(new KeyboardInputLockEvent(false));
    }
}
