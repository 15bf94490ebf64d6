/*
 * Calendar window for picking a date. Every change of the picker's value is posted under
 * "dateValue". On show, the picker is set to today after a short delay and its calendar popup is
 * opened.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.widget.controls.date_picker.CustomDatePicker;

/**
 *
 * Окно изменения даты с календарём.
 *
 */

public class DatePickerController extends Controller {

    @FXML private CustomDatePicker datePicker;

    @Override
    public void onCreate(@NotNull Bundle extra) {
        super.onCreate(extra);

        // The posted value is the new value of each change and may be null if the picker is
        // cleared.
        watch(
                JavaFxObservable.changesOf(datePicker.valueProperty())
                    .subscribe(value -> getBus().post(new PlainValueEvent<>("dateValue", value.getNewVal())))
        );
    }

    @Override
    public void onShow() {
        super.onShow();

        // delay without a scheduler emits on RxJava's computation scheduler, which undoes the
        // earlier observeOn, so the UI work is wrapped in Platform.runLater. Setting the value
        // also fires the change subscription, so today's date is posted whenever it differs from
        // the previous value.
        Observable.just(LocalDate.now())
                .observeOn(JavaFxScheduler.platform())
                .delay(150, TimeUnit.MILLISECONDS)
                .subscribe(v -> Platform.runLater(() -> {
                    datePicker.setValue(v);
                    // вручную открываем календарь
                    datePicker.show();
                }));
    }
}
