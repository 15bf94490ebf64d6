/*
 * Collects the registration date, time and time zone into the RegistrationModel passed in the
 * arguments, then hands the model on over the bus. Three read-only TextInputViews act as triggers:
 * focusing one opens its picker in rightPane and closes the others. The pickers are a date picker
 * popup, an inline LocalTimePicker, and a scrollable list of time-zone fragments. Time zones are
 * fetched from the API in onCreate into a map keyed by timezoneId, and both the list and the
 * list-item select event resolve ids through it. The next button stays disabled until all three
 * texts are non-empty; onNext posts the model forward and onBack posts it back.
 */
package ru.zalnera.cashregister.ui.controller.registration;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.LocalTimeZone;
import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.RetrofitException;
import ru.zalnera.cashregister.commons.utils.DateUtils;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.RegistrationBackStepEvent;
import ru.zalnera.cashregister.ui.bus.event.RegistrationListItemSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.RegistrationNextStepEvent;
import ru.zalnera.cashregister.ui.widget.controls.date_picker.CustomDatePicker;
import ru.zalnera.cashregister.ui.widget.controls.date_picker.time.LocalTimePicker;
import ru.zalnera.cashregister.ui.widget.controls.notification.ErrorNotification;
import ru.zalnera.cashregister.ui.widget.controls.notification.Notification;
import ru.zalnera.cashregister.ui.widget.controls.notification.NotificationPane;
import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;
import ru.zalnera.cashregister.ui.widget.list.VerticalScrollPane;
import ru.zalnera.cashregister.utils.PlainUtils;

public class RegistrationDateTimeController extends Controller {

    /**
     * Time picker values are written back as 24-hour text. showTimePicker reads timeView with
     * LocalTime.parse, so the text must stay in a form like "09:30".
     */
    private final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    @FXML
    NotificationPane root;
    @FXML
    AnchorPane rightPane;
    @FXML
    CustomDatePicker datePicker;
    private LocalTimePicker timePicker;
    @FXML
    Button nextBtn;

    @FXML TextInputView dateView;
    @FXML TextInputView timeView;
    @FXML TextInputView timezoneView;

    /**
     * The date the popup picker opens on; it is updated with each chosen date, so reopening the
     * picker shows the last choice.
     */
    private LocalDate currentDate = LocalDate.now();

    /**
     * These describe the time-zone list currently shown. Each showList call replaces them, and
     * they are null until the first one.
     */
    private List<Fragment> listFragments;
    private StackPane listContainer;

    /**
     * Filled by loadTimezones with timezoneId as the key. selectedTimeZone is the entry whose
     * displayName fills timezoneView and whose value onNext stores in the model.
     */
    private Map<String, LocalTimeZone> timeZones = new HashMap<>();
    private LocalTimeZone selectedTimeZone;

    private RegistrationModel model;

    private Notification notification = new ErrorNotification();

    @Override
    public void onCreate(@NotNull Bundle arguments) {
        super.onCreate(arguments);

        dateView.setEditable(false);
        timeView.setEditable(false);
        timezoneView.setEditable(false);

        // The caller must supply the model under "EXTRA_MODEL". A date or time already in the
        // model takes priority over the current clock value.
        model = (RegistrationModel) arguments.getSerializable("EXTRA_MODEL");

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        dateView.setTitle("Дата");
        dateView.setText(
                model.getDate() == null ? DateUtils.format(
                        date,
                        DateUtils.DateFormat.DAY_MONTH_YEAR
                ) : model.getDate()
        );
        dateView.setEditable(false);

        timeView.setTitle("Время");
        timeView.setText(
                model.getTime() == null ? DateUtils.format(
                        date,
                        DateUtils.DateFormat.TIME
                ) : model.getTime()
        );
        timeView.setEditable(false);

        timezoneView.setTitle("Часовой пояс");
        timezoneView.setEditable(false);

        // Focusing the date field closes the other two pickers before opening the popup, and
        // blurring it closes the popup. The time and zone pickers stay open on blur; they close
        // only when another field gains focus or a zone item is chosen.
        watch(JavaFxObservable.valuesOf(dateView.getFocusedProperty())
                .subscribe(hasFocus -> {
                    if (hasFocus) {
                        hideTimezonePicker();
                        hideTimePicker();
                        showDatePicker();
                    } else
                        hideDatePicker();
                })
        );

        watch(JavaFxObservable.valuesOf(timeView.getFocusedProperty())
                .subscribe(hasFocus -> {
                    if (hasFocus) {
                        hideTimezonePicker();
                        showTimePicker();
                    }
                })
        );

        watch(JavaFxObservable.valuesOf(timezoneView.getFocusedProperty())
                .subscribe(hasFocus -> {
                    if(hasFocus) {
                        hideTimePicker();
                        showTimezonePicker();
                    }
                })
        );

        // combineLatest emits once all three texts have a value, then on every change to any of
        // them. The result is true if any text is empty: for example, with date and time filled
        // but the zone blank it yields true, and next is disabled.
        watch(Observable.combineLatest(
                JavaFxObservable.valuesOf(dateView.getTextProperty()),
                JavaFxObservable.valuesOf(timeView.getTextProperty()),
                JavaFxObservable.valuesOf(timezoneView.getTextProperty()),
                (s1, s2, s3) -> PlainUtils.isEmpty(s1) || PlainUtils.isEmpty(s2) || PlainUtils.isEmpty(s3)
        ).subscribe(isEmpty -> nextBtn.setDisable(isEmpty)));

        // A tapped list item carries a timezoneId. An id found in the map updates the selection
        // and the zone text. An id not in the map sets selectedTimeZone to null and leaves the
        // text as it was. In both cases the list closes and focus moves to next.
        watch(getBus()
                .toObservable(RegistrationListItemSelectEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event -> {
                    selectedTimeZone = timeZones.get(event.listItem.id);
                    if (selectedTimeZone != null)
                        timezoneView.setText(selectedTimeZone.displayName, 0);

                    clearList();
                    nextBtn.requestFocus();
                })
        );

        // Loading starts only after the listeners above are in place.
        loadTimezones();
    }

    @Override
    public void onShow() {
        super.onShow();
        hideProgress();
    }

    private void loadTimezones() {
        ApiHelper.INSTANCE.getTimezones()
                .map(timeZones -> {
                    this.timeZones.clear();
                    for (LocalTimeZone timeZone: timeZones)
                        this.timeZones.put(timeZone.timezoneId, timeZone);
                    return this.timeZones;
                })
                .observeOn(JavaFxScheduler.platform())
                .subscribe(
                        localTimeZones -> {
                            // The preselected zone is the model's own timezone, falling back to
                            // the user's timezoneId. No zone is preselected if neither id is found
                            // in the map.
                            LocalTimeZone timeZone = model.getTimezone();
                            String timezoneId = timeZone == null ? model.getUser().timezoneId : timeZone.timezoneId;
                            if (timezoneId != null) {
                                selectedTimeZone = timeZones.get(timezoneId);
                                if (selectedTimeZone != null)
                                    timezoneView.setText(selectedTimeZone.displayName, 0);
                            }
                        }, throwable -> {
                            // A failure that is not a RetrofitException shows its own message.
                            showError(throwable instanceof RetrofitException
                                    ? ((RetrofitException) throwable).getNetworkErrorText() : throwable.getLocalizedMessage());
                        });
    }

    public void onNext() {
        model.setDate(dateView.getText());
        model.setTime(timeView.getText());
        model.setTimezone(selectedTimeZone);
        getBus().post(new RegistrationNextStepEvent(model));
    }

    private void showError(String errorMessage) {
        root.notify(notification.setBodyText(errorMessage));
    }

    public void onBack() {
        getBus().post(new RegistrationBackStepEvent(model));
    }

    private void showDatePicker() {
        if (!datePicker.isShowing()) {
            datePicker.show();
            // The value is set after showing the popup, so it opens on the last chosen date. Each
            // new date is converted to a Date at start of day in the system zone for DateUtils.
            // Focus then moves to the time field on a later pulse. That opens the time picker, and
            // the date field's blur closes this popup.
            datePicker.setValue(currentDate);
            datePicker.valueProperty()
                    .addListener((observable, oldValue, newValue) -> {
                        currentDate = newValue;
                        dateView.setText(DateUtils.format(
                                Date.from(newValue.atStartOfDay(ZoneId.systemDefault()).toInstant()),
                                DateUtils.DateFormat.DAY_MONTH_YEAR
                        ));
                        Platform.runLater(() -> timeView.requestFocus());
                    });
        }
    }

    private void hideDatePicker() {
        if (datePicker.isShowing())
            datePicker.hide();
    }

    private void showTimePicker() {
        // A new picker is built on each show and dropped on hide, so it always starts from the
        // current timeView text. If that text is not in ISO time form, LocalTime.parse throws.
        if (timePicker == null) {
            timePicker = new LocalTimePicker();
            timePicker.setLocalTime(LocalTime.parse(timeView.getText()));
            timePicker.localTimeProperty()
                    .addListener((observable, oldValue, newValue) ->
                            timeView.setText(newValue.format(TIME_FORMATTER)));
            rightPane.getChildren().add(timePicker);
            AnchorPane.setLeftAnchor(timePicker, 8.0);
            AnchorPane.setRightAnchor(timePicker, 8.0);
            AnchorPane.setTopAnchor(timePicker, 260.0);
        }
    }

    private void hideTimePicker() {
        // Nulling the field after removal lets the next showTimePicker rebuild the picker.
        if (timePicker != null) {
            rightPane.getChildren().remove(timePicker);
            timePicker = null;
        }
    }

    private void showTimezonePicker() {
        List<RegistrationListItem> listItems = new ArrayList<>();

        List<LocalTimeZone> list = new ArrayList<>(timeZones.values());
        // Zones are sorted by offset read as an integer after removing the colon, assuming offsets
        // like "+03:00". For example, "-05:30" becomes -530, "+03:00" becomes 300 and "+05:45"
        // becomes 545, which gives west-to-east order.
        list.sort(Comparator.comparing(o -> Integer.valueOf(o.offset.replace(":", ""))));

        for (LocalTimeZone timezone: list) {
            // Each row shows the offset followed by displayName, and carries the id that the
            // select event looks up.
            listItems.add(new RegistrationListItem(
                    timezone.timezoneId,
                    timezone.offset + " " + timezone.displayName
            ));
        }
        showList(listItems);
    }

    private void hideTimezonePicker() {
        clearList();
    }

    private void showList(List<RegistrationListItem> listItems) {
        // Any previous list is cleared first, so rightPane holds one list container at a time.
        clearList();

        listFragments = new ArrayList<>();
        StackPane stackPane = new StackPane();
        listContainer = stackPane;
        rightPane.getChildren().add(stackPane);
        AnchorPane.setLeftAnchor(stackPane, 16.0);
        AnchorPane.setRightAnchor(stackPane, 16.0);
        AnchorPane.setBottomAnchor(stackPane, 16.0);
        AnchorPane.setTopAnchor(stackPane, 16.0);

        VerticalScrollPane catalogScrollContainer = new VerticalScrollPane();
        VBox listPane = new VBox(16.0);
        catalogScrollContainer.setContent(listPane);
        stackPane.getChildren().add(catalogScrollContainer);

        for (RegistrationListItem listItem: listItems) {
            // Each item becomes its own fragment inside the VBox, and receives its data under
            // "EXTRA_LIST_ITEM".
            listFragments.add(getFragmentManager().add(
                    new Fragment(
                            listPane,
                            "fxml/registration/list_registration_item")
                            .putExtras(new Bundle().putSerializable("EXTRA_LIST_ITEM", listItem)),
                            false
            ));
        }
    }

    private void clearList() {
        // Removes the item fragments and their container. The fields keep their old values until
        // the next showList replaces them.
        removeFragments(listFragments);
        rightPane.getChildren().remove(listContainer);
    }
}
