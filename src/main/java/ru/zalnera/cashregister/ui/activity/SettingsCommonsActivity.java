/*
 * Builds the common settings window: a left fragment with the settings list and a right pane that
 * starts as an advice fragment. Whenever a focus event arrives on the bus, the right pane is
 * swapped for a matching editor. rightLast tracks the fragment currently in the right container,
 * so each handler removes it before adding the replacement. The swap is skipped when a controller
 * of the target class is already shown. Destroying the window posts a SettingsChangedEvent for the
 * COMMONS section.
 */
package ru.zalnera.cashregister.ui.activity;

import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.RxCommonBus;
import ru.zalnera.cashregister.ui.bus.event.SettingsChangedEvent;
import ru.zalnera.cashregister.ui.bus.event.settings.DateFieldFocus;
import ru.zalnera.cashregister.ui.bus.event.settings.PaymentTypesFocus;
import ru.zalnera.cashregister.ui.bus.event.settings.TimeFieldFocus;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.controller.settings.BanknoteChooserController;
import ru.zalnera.cashregister.ui.controller.settings.ColorChangeController;
import ru.zalnera.cashregister.ui.controller.settings.CommonSettingsController;
import ru.zalnera.cashregister.ui.controller.settings.DatePickerController;
import ru.zalnera.cashregister.ui.controller.settings.FullScreenChangeController;
import ru.zalnera.cashregister.ui.controller.settings.LocalModuleApiVersionController;
import ru.zalnera.cashregister.ui.controller.settings.ManualInputTaxChangeController;
import ru.zalnera.cashregister.ui.controller.settings.ManualInputVatChangeController;
import ru.zalnera.cashregister.ui.controller.settings.PaymentTypesSelectionController;
import ru.zalnera.cashregister.ui.controller.settings.PrintedSettingsController;
import ru.zalnera.cashregister.ui.controller.settings.ScannerModeChangeController;
import ru.zalnera.cashregister.ui.controller.settings.SkuDetailsChooserController;
import ru.zalnera.cashregister.ui.controller.settings.TimePickerController;
import ru.zalnera.cashregister.ui.controller.settings.VirtualKeyboardChangeController;

public final class SettingsCommonsActivity extends BaseWindowActivity {
    public SettingsCommonsActivity(StackPane parentPane) {
        super(parentPane, "settings-commons-icon", "Настройки", true);
    }

    /**
     * Field initializers run after the super constructor, so spLeft is already set by
     * BaseWindowActivity when this fragment is built.
     */
    private Fragment left = new Fragment(spLeft, "fxml/settings/CommonSettings");
    /**
     * Assigned in onShow. The bus handlers dereference it, so they rely on onShow having added the
     * advice fragment first.
     */
    private Fragment rightLast;

    public static void show(StackPane container) {
        new SettingsCommonsActivity(container).performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();

        // init fragments
        getFragmentManager().add(rightLast = new Fragment(rightContainer, "fxml/settings/CommonAdvice"));
        getFragmentManager().add(left);

        // Swaps in the date picker and hides the menu button. The time handler below does the same
        // with the time picker.
        watch(getBus().toObservable(DateFieldFocus.class).subscribe(event -> {
            if (!rightLast.getController().getClass().equals(DatePickerController.class)) {
                getFragmentManager().remove(rightLast);
                getFragmentManager().add(rightLast = new Fragment(rightContainer, "fxml/settings/DatePickerController"), false);
                this.btnMenu.setVisible(false);
            }
        }));

        watch(getBus().toObservable(TimeFieldFocus.class).subscribe(event -> {
            if (!rightLast.getController().getClass().equals(TimePickerController.class)) {
                getFragmentManager().remove(rightLast);
                getFragmentManager().add(rightLast = new Fragment(rightContainer, "fxml/settings/TimePickerController"));
                this.btnMenu.setVisible(false);
            }
        }));

        // Unlike the date and time handlers, this one leaves the menu button's visibility as it
        // is.
        watch(getBus().toObservable(PaymentTypesFocus.class).subscribe(event -> {
            if (!rightLast.getController().getClass().equals(PaymentTypesSelectionController.class)) {
                getFragmentManager().remove(rightLast);
                getFragmentManager().add(rightLast = new Fragment(rightContainer, "fxml/settings/PaymentTypesSelectionController"));
            }
        }));

        // Each event id opens the layout named after the controller's simple name; for example,
        // "banknoteFocus" loads "fxml/settings/BanknoteChooserController". All of these carry a
        // string value and hide the menu button.
        initRightWatcher("banknoteFocus", BanknoteChooserController.class, true, false);
        initRightWatcher("skuDetailsFocus", SkuDetailsChooserController.class, true, false);
        initRightWatcher("colorFocus", ColorChangeController.class, true, false);
        initRightWatcher("scannerModeFocus", ScannerModeChangeController.class, true, false);
        initRightWatcher("fullScreenFocus", FullScreenChangeController.class, true, false);
        initRightWatcher("virtualKeyboardFocus", VirtualKeyboardChangeController.class, true, false);
        initRightWatcher("manualInputVatFocus", ManualInputVatChangeController.class, true, false);
        initRightWatcher("manualInputTaxFocus", ManualInputTaxChangeController.class, true, false);
        initRightWatcher("printedSettingsFocus", PrintedSettingsController.class, true, false);
        initRightWatcher("localModuleApiVersion", LocalModuleApiVersionController.class, true, false);
    }

    /**
     * With hasInitValue, the event's string goes into a Bundle under "values". Otherwise a plain
     * event triggers the swap with no extras.
     */
    private void initRightWatcher(String eventId, Class controllerClass, boolean hasInitValue, boolean btnMenuVisible) {
        //noinspection unchecked
        if (hasInitValue) {
            watch(getBus().toPlainStringObservable(eventId).subscribe(event -> {
                Bundle values = new Bundle().putString("values", event.getValue());
                rightWatcherRoutine(controllerClass, btnMenuVisible, values);
                // Runs even when no swap happened, so an editor already on screen still receives
                // the newly focused value.
                rightLast.putExtras(values);
            }));
        } else {
            watch(getBus().toPlainObservable(eventId).subscribe(event -> rightWatcherRoutine(controllerClass, btnMenuVisible, null)));
        }
    }

    /**
     * values may be null on the plain-event path. The fxml path comes from the controller's simple
     * name, so layout file names must match the controller class names.
     */
    private void rightWatcherRoutine(Class controllerClass, boolean btnMenuVisible, Bundle values) {
        if (!rightLast.getController().getClass().equals(controllerClass)) {
            getFragmentManager().remove(rightLast);
            rightLast = new Fragment(rightContainer, "fxml/settings/" + controllerClass.getSimpleName()).putExtras(values);
            getFragmentManager().add(rightLast);
            this.btnMenu.setVisible(btnMenuVisible);
        }
    }

    @Override
    protected MainScrState getMainScrState() {
        return MainScrState.SETTINGS;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted after teardown so listeners can reload the common settings once this window is
        // gone.
        RxCommonBus.getBus().post(new SettingsChangedEvent(SettingsChangedEvent.Section.COMMONS));
    }

    @Override
    protected double getCatalogItemHeight() {
        // The cast requires the left fragment's controller to be a CommonSettingsController.
        return ((CommonSettingsController) left.getController()).getScrollItemHeight();
    }
}
