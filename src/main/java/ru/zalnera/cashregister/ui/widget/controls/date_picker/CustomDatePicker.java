/*
 * A DatePicker that adds its own stylesheet from the classpath in both constructors and is drawn
 * by CustomDatePickerSkin instead of the default skin. The optional argument only sets the initial
 * date.
 */
package ru.zalnera.cashregister.ui.widget.controls.date_picker;

import java.time.LocalDate;

import javafx.scene.control.DatePicker;
import javafx.scene.control.Skin;

public class CustomDatePicker extends DatePicker {

    public CustomDatePicker() {
        init();
    }

    public CustomDatePicker(LocalDate localDate) {
        super(localDate);
        init();
    }

    private void init() {
        getStylesheets().add(this
            .getClass()
            .getResource("/css/controls/custom-date-picker.css")
            .toExternalForm()
        );
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CustomDatePickerSkin(this);
    }
}
