/*
 * Opens the hardware settings window, pairing the HardwareSettings list on the left with a static
 * HardwareAdvice fragment on the right. It reports SETTINGS_HARDWARE as its main screen state and
 * reuses the common settings icon.
 */
package ru.zalnera.cashregister.ui.activity;

import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;

public class SettingsHardwareActivity extends BaseWindowActivity {
    protected SettingsHardwareActivity(StackPane parentPane) {
        super(parentPane, "settings-commons-icon", "Оборудование", true);
    }

    /**
     * Built after the super constructor, so spLeft is ready.
     */
    private Fragment left = new Fragment(spLeft, "fxml/settings/HardwareSettings");

    public static void show(StackPane container) {
        new SettingsHardwareActivity(container).performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();
        getFragmentManager().add(new Fragment(rightContainer, "fxml/settings/HardwareAdvice"));
        getFragmentManager().add(left);
    }

    @Override
    protected MainScrState getMainScrState() {
        return MainScrState.SETTINGS_HARDWARE;
    }
}
