/*
 * Drives the activation screen: it shows the stored app version, opens a testers menu when that
 * label is clicked in debug builds, and turns the next button and the help action into events
 * posted on the UI bus.
 */
package ru.zalnera.cashregister.ui.controller.activation;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.activity.TestersMenuActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainEvent;

public class ActivationController extends Controller {

    /**
     * Public so that bus subscribers can match the plain event posted by onHelpClick.
     */
    public static final String EVENT_ACTIVATION_SHOW_HELP = "eventActivationShowHelp";

    @FXML
    Label lbVersion;

    @FXML
    Button nextBtn;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // The label reads "v " followed by the version string from preferences.
        lbVersion.setText("v " + PreferencesHelperProvider.get().getAppVersion());

        // In debug builds, clicking the version label opens the testers menu
        lbVersion.setOnMouseClicked(me -> {
            if (App.IS_DEBUG) {
                TestersMenuActivity.show(fragment.getActivity().getParentPane());
            }
        });

        // Lets a focused next button be triggered with the Enter key as well as by clicking.
        nextBtn.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                activateDevice();
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Only posts the "activateDeviceAction" plain event; the activation itself happens in whatever
     * listens on the bus.
     */
    public void activateDevice() {
        getBus().post(new PlainEvent("activateDeviceAction"));
    }

    public void onHelpClick() {
        getBus().postPlain(EVENT_ACTIVATION_SHOW_HELP);
    }
}
