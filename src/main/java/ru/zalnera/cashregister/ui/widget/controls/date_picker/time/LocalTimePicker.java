/*
 * Control that keeps a time, its locale, minute and second steps and an optional validation
 * callback as JavaFX properties. The default skin is a LocalTimePickerSkin built on this control,
 * so the skin can read and bind these properties.
 */
package ru.zalnera.cashregister.ui.widget.controls.date_picker.time;

import java.time.LocalTime;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;

/**
 * Time picker holding a LocalTime; its skin shows a calendar time picker and keeps the two values
 * in step.
 */
public class LocalTimePicker extends Control {

    /**
     * Starts at the wall-clock time when the control is built, not at midnight.
     */
    private final ObjectProperty<LocalTime> localTime = new SimpleObjectProperty<>(this, "localTime", LocalTime.now());
    /**
     * Takes the JVM default locale at construction; later changes to the default are not followed.
     */
    private final ObjectProperty<Locale> locale = new SimpleObjectProperty<>(this, "locale", Locale.getDefault());
    /**
     * Both steps default to 1 and are boxed Integers.
     */
    private final ObjectProperty<Integer> minuteStep = new SimpleObjectProperty<>(this, "minuteStep", 1);
    private final ObjectProperty<Integer> secondStep = new SimpleObjectProperty<>(this, "secondStep", 1);
    /**
     * Decides whether a time may be chosen; null accepts every time.
     */
    private final ObjectProperty<Callback<LocalTime, Boolean>> valueValidationCallback =
            new SimpleObjectProperty<>(this, "valueValidationCallback", null);

    /**
     * JavaFX calls this only when no skin has been set by code or CSS.
     */
    @Override
    protected Skin<?> createDefaultSkin() {
        return new LocalTimePickerSkin(this);
    }

    public ObjectProperty<LocalTime> localTimeProperty() {
        return localTime;
    }

    public void setLocalTime(LocalTime localTime) {
        this.localTime.set(localTime);
    }

    public ObjectProperty<Locale> localeProperty() {
        return locale;
    }

    public ObjectProperty<Integer> minuteStepProperty() {
        return minuteStep;
    }

    public ObjectProperty<Integer> secondStepProperty() {
        return secondStep;
    }

    public Callback<LocalTime, Boolean> getValueValidationCallback() {
        return valueValidationCallback.get();
    }
}
