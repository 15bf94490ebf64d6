/*
 * Shows a date picker popup for choosing the refund search date and reports the choice on the bus
 * as a "dateSelection" plain value. The first date comes from the bundle under EXTRA_DATE, or
 * today when the bundle has none. When the popup's showing state changes, the picker's current
 * value is posted and the fragment removes itself. onDel posts null instead, and the list treats
 * that as no date filter.
 */
package ru.zalnera.cashregister.ui.controller.refund;

import io.reactivex.Single;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.widget.controls.date_picker.CustomDatePicker;

public class RefundCalendarController extends Controller {

    public static final String EXTRA_DATE = "EXTRA_DATE";

    private LocalDate initDate;
    public CustomDatePicker datePicker;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        initDate = (LocalDate) bundle.getSerializable(EXTRA_DATE);

        if(initDate == null) initDate = LocalDate.now();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The date is applied after a 100 ms delay and a Platform.runLater. The showing listener
        // is attached only after show(), so opening the popup does not fire it, and the next
        // change (closing it) does.
        Single.just(initDate)
                .observeOn(JavaFxScheduler.platform())
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribe(localDate -> {
                    Platform.runLater(() -> {
                        datePicker.setValue(localDate);
                        datePicker.show();
                        watch(JavaFxObservable.changesOf(datePicker.showingProperty())
                                .subscribe(booleanPropertyChangeEvent -> {
                                    getBus().post(new PlainValueEvent<>("dateSelection", datePicker.getValue()));
                                    getFragmentManager().remove(fragment);
                                }));
                    });
                });
    }

    /**
     * Only removes the fragment; the date is posted by the showing listener when the popup's state
     * changes.
     */
    public void onApply() {
        getFragmentManager().remove(fragment);
    }

    public void onDel() {
        getBus().post(new PlainValueEvent<>("dateSelection", null));
        getFragmentManager().remove(fragment);
    }
}
