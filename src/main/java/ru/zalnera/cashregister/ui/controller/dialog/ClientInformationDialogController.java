/*
 * Dialog for entering a client's mobile phone or e-mail, with a radio toggle group switching
 * between the two. Selecting a toggle sets the header, shows only the matching field and moves
 * focus to it. In onCreate, the fields are prefilled from the bundle keys userPhone and userEmail;
 * onShow then selects the phone toggle if the phone field holds text, otherwise the e-mail toggle.
 * On confirm the selected value is validated and, if valid, handed to the hosting
 * UserContactsActivity as a ClientInformationEvent whose flag is true for a phone; cancel just
 * finishes the activity.
 */
package ru.zalnera.cashregister.ui.controller.dialog;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

import org.apache.commons.validator.routines.EmailValidator;
import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.ui.activity.UserContactsActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.ClientInformationEvent;
import ru.zalnera.cashregister.ui.widget.controls.textFields.CustomTextField;
import ru.zalnera.cashregister.ui.widget.controls.textFields.MaskTextField;
import ru.zalnera.cashregister.utils.PhoneUtils;

public class ClientInformationDialogController extends Controller {

    @FXML
    public Label lblHeader;
    @FXML
    public CustomTextField tfEmailField;
    @FXML
    public MaskTextField tfPhoneField;
    @FXML
    public ToggleGroup toggleGroup;
    @FXML
    public RadioButton rbEmail;
    @FXML
    public RadioButton rbPhone;

    @FXML
    public Button btnCancel;
    @FXML
    public Button btnConfirm;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // Any toggle other than rbPhone is treated as the e-mail choice.
        toggleGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            if(newToggle.equals(rbPhone))
            {
                lblHeader.setText("Мобильный телефон клиента:");

                tfEmailField.setVisible(false);
                tfPhoneField.setVisible(true);
                // Focus is requested through Platform.runLater, so it happens after the current
                // handling ends and the field has been made visible.
                Platform.runLater(()-> tfPhoneField.requestFocus());
            }
            else
            {
                lblHeader.setText("Электронная почта клиента:");

                tfPhoneField.setVisible(false);
                tfEmailField.setVisible(true);
                Platform.runLater(()-> tfEmailField.requestFocus());
            }

        });
        // A field is prefilled only when its key holds a value; the phone value passes through
        // formatPhone first.
        if(bundle.getSerializable("userPhone") != null)
            tfPhoneField.setPlainText(formatPhone(bundle));
        if(bundle.getSerializable("userEmail") != null)
            tfEmailField.setText((String) bundle.getSerializable("userEmail"));

        // Every focus change of either field, gained or lost, is forwarded to
        // App::fireKeyboardEvent.
        watch(JavaFxObservable.valuesOf(tfEmailField.focusedProperty()).subscribe(App::fireKeyboardEvent));
        watch(JavaFxObservable.valuesOf(tfPhoneField.focusedProperty()).subscribe(App::fireKeyboardEvent));

        btnCancel.setText("ОТМЕНИТЬ");
        btnConfirm.setText("СОХРАНИТЬ");
    }

    /**
     * Drops the first character of the stored phone before it goes into the mask field; the bundle
     * value must be a String.
     */
    private String formatPhone(@NotNull Bundle bundle) {
        String fullPhone = (String) bundle.getSerializable("userPhone");
        return fullPhone.substring(1);
    }

    @Override
    public void onShow() {
        super.onShow();
        toggleGroup.selectToggle(!tfPhoneField.getPlainText().isEmpty() ? rbPhone : rbEmail);
    }

    public void clickCancel(ActionEvent actionEvent) throws IOException {
        fragment.getActivity().finish();
    }

    public void clickConfirm(ActionEvent actionEvent) throws IOException {
        // The hosting activity must be a UserContactsActivity, or the cast fails.
        UserContactsActivity activity = (UserContactsActivity) fragment.getActivity();
        if(rbPhone.isSelected())
        {
            // The masked text is validated and then converted with toPlainPhoneNumber; an invalid
            // number sets no result and nothing else happens.
            if(PhoneUtils.isValidPhoneNumber(tfPhoneField.getText())) {
                activity.setResult(new ClientInformationEvent(
                        true,
                        PhoneUtils.toPlainPhoneNumber(tfPhoneField.getText())
                ));
            }
        }
        else
        {
            // An e-mail rejected by the Apache Commons EmailValidator likewise sets no result.
            if(EmailValidator.getInstance().isValid(tfEmailField.getText()))
            {
                activity.setResult(new ClientInformationEvent(
                        false,
                        tfEmailField.getText()
                ));
            }
        }
    }
}
