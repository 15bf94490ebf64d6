/*
 * Reports the time picked in a LocalTimePicker: every change of its time property posts the new
 * LocalTime under "timeValue" on the bus, with no Apply button or throttling.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import javafx.fxml.FXML;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.widget.controls.date_picker.time.LocalTimePicker;

public class TimePickerController extends Controller {

    @FXML
    private LocalTimePicker timePicker;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // changesOf emits only changes after subscription, so the picker's initial value is not
        // posted.
        watch(JavaFxObservable.changesOf(timePicker.localTimeProperty())
                .subscribe(time -> getBus().post(new PlainValueEvent<>("timeValue", time.getNewVal()))));
    }
}
