/*
 * Shows the pin-pad settings window, with a fixed settings form on the left and a right pane that
 * changes with what the user picks. onShow first puts a general advice fragment on the right and
 * the settings form on the left. It then subscribes to two bus events, "typeOfPinPad" and
 * "printTwoCheck". Each event swaps the right pane for the fragment of a matching controller and
 * passes the event value along in a bundle. rightLast always holds the fragment now shown on the
 * right.
 */
package ru.zalnera.cashregister.ui.activity;

import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.controller.settings.PinPadCheckModeController;
import ru.zalnera.cashregister.ui.controller.settings.PinPadSettingsController;

public final class SettingsPinPadActivity extends BaseWindowActivity {

    public SettingsPinPadActivity(StackPane parentPane) {
        super(parentPane, "settings-commons-icon", "Пинпад", true);
    }

    public static void show(StackPane container) {
        new SettingsPinPadActivity(container).performCreate();
    }

    /**
     * A field initializer runs after the superclass constructor returns, so spLeft is whatever
     * BaseWindowActivity's constructor left in it.
     */
    private Fragment left = new Fragment(spLeft, "fxml/settings/PinPadSettings");
    private Fragment rightLast;

    @Override
    public void onShow() {
        super.onShow();

        // The right pane starts with the advice fragment. rightWatcherRoutine later compares
        // against its controller, so rightLast must be set before any watched event arrives.
        rightLast = new Fragment(rightContainer, "fxml/settings/CommonAdvice");
        getFragmentManager().add(rightLast);
        getFragmentManager().add(left);

        initRightWatcher("typeOfPinPad", PinPadSettingsController.class, true, false);
        initRightWatcher("printTwoCheck", PinPadCheckModeController.class, true, false);
    }

    private void initRightWatcher(String eventId, Class controllerClass, boolean hasInitValue, boolean btnMenuVisible) {
        if (hasInitValue) {
            // The bundle is put on rightLast after the routine runs. This is the new fragment if a
            // swap happened, or the one already shown if not, so an unchanged pane still gets the
            // latest value.
            watch(getBus().toPlainStringObservable(eventId).subscribe(event -> {
                Bundle bundle = new Bundle().putString("values", event.getValue());
                rightWatcherRoutine(controllerClass, btnMenuVisible, bundle);
                rightLast.putExtras(bundle);
            }));
        } else {
            watch(getBus().toPlainObservable(eventId).subscribe(event -> {
                rightWatcherRoutine(controllerClass, btnMenuVisible, null);
            }));
        }
    }

    private void rightWatcherRoutine(Class controllerClass, boolean btnMenuVisible, Bundle values) {
        // The pane is replaced only when the requested controller class differs, so repeated
        // events for the same pane keep the existing fragment. The layout path comes from the
        // class name: PinPadSettingsController gives "fxml/settings/PinPadSettingsController".
        if (!rightLast.getController().getClass().equals(controllerClass)) {
            getFragmentManager().remove(rightLast);
            String view = "fxml/settings/" + controllerClass.getSimpleName();
            rightLast = new Fragment(rightContainer, view).putExtras(values);

            getFragmentManager().add(rightLast);

            btnMenu.setVisible(btnMenuVisible);
        }
    }

    @Override
    protected MainScrState getMainScrState() {
        return MainScrState.SETTINGS_PIN_PAD;
    }
}
