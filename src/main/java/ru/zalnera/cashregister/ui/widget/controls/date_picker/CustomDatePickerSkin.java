/*
 * A date picker skin whose calendar popup stays open when the user clicks outside it: after the
 * normal show, it finds the popup window and turns auto-hide off.
 */
package ru.zalnera.cashregister.ui.widget.controls.date_picker;

import javafx.scene.control.skin.DatePickerSkin;

import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.PopupControl;

public class CustomDatePickerSkin extends DatePickerSkin {

    public CustomDatePickerSkin(DatePicker datePicker) {
        super(datePicker);
    }

    @Override
    @FXML
    public void show() {
        super.show();
        // The popup window is reached through the popup content only after super.show(), so this
        // lookup must follow it. The cast to PopupControl gives access to setAutoHide.
        PopupControl popupControl = (PopupControl) getPopupContent().getScene().getWindow();

        popupControl.setAutoHide(false);
    }
}
