/*
 * Skins a LocalTimePicker by placing a jfxtras CalendarTimePicker inside it and tying the two
 * together, since the inner picker works with Calendar while the control works with LocalTime.
 * Style, minute and second steps and locale are bound both ways. The time is kept in step through
 * DateTimeToCalendarHelper, and validation converts each Calendar to LocalTime before consulting
 * the control's callback.
 */
package ru.zalnera.cashregister.ui.widget.controls.date_picker.time;

import java.time.LocalTime;
import java.util.Calendar;

import javafx.beans.property.Property;
import javafx.scene.control.SkinBase;
import javafx.util.Callback;

import jfxtras.internal.scene.control.skin.DateTimeToCalendarHelper;
import jfxtras.scene.control.CalendarTimePicker;

public class LocalTimePickerSkin extends SkinBase<LocalTimePicker> {

    /**
     * This stays null until createNodes runs, so construct calls createNodes before anything else
     * touches it.
     */
    private CalendarTimePicker calendarTimePicker = null;

    public LocalTimePickerSkin(LocalTimePicker control) {
        super(control);

        construct();
    }

    private void construct() {
        createNodes();

        // Because createNodes has already added the skin's class name to the control, the copy on
        // the next line carries that class too. This line adds the control's simple class name.
        // The classes are copied once, so later changes on the control are not followed.
        calendarTimePicker.getStyleClass().addAll(getSkinnable().getClass().getSimpleName());
        calendarTimePicker.getStyleClass().addAll(getSkinnable().getStyleClass());

        calendarTimePicker.styleProperty().bindBidirectional((Property) getSkinnable().styleProperty());

        calendarTimePicker.minuteStepProperty().bindBidirectional(getSkinnable().minuteStepProperty());
        calendarTimePicker.secondStepProperty().bindBidirectional(getSkinnable().secondStepProperty());

        calendarTimePicker.localeProperty().bindBidirectional(getSkinnable().localeProperty());

        // Links the inner Calendar property with the control's LocalTime property, and passes in
        // the control's locale property as well.
        DateTimeToCalendarHelper.syncLocalTime(
            calendarTimePicker.calendarProperty(),
            getSkinnable().localTimeProperty(),
            getSkinnable().localeProperty()
        );

        // A null callback on the control means every value is accepted. Otherwise the candidate
        // Calendar is turned into a LocalTime and the control's callback decides. The callback is
        // fetched on every check, so replacing it later takes effect.
        calendarTimePicker.setValueValidationCallback((Calendar calendar) -> {
            Callback<LocalTime, Boolean> callback = getSkinnable().getValueValidationCallback();
            if (callback == null) {
                return true;
            }
            return callback.call(DateTimeToCalendarHelper.createLocalTimeFromCalendar(calendar));
        });
    }

    private void createNodes() {
        calendarTimePicker = new CalendarTimePicker();
        getChildren().add(calendarTimePicker);

        // Tags the control itself with the skin's class name so CSS can target skinned controls.
        getSkinnable().getStyleClass().add(this.getClass().getSimpleName());
    }
}
