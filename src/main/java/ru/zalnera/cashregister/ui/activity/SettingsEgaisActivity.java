/*
 * Opens the EGAIS settings window with the EgaisSettings list on the left and a fixed
 * ConnectionAdvice fragment on the right that is never swapped. Catalog row height is read from
 * the left controller, which must be an EgaisSettingsController.
 */
package ru.zalnera.cashregister.ui.activity;

import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.controller.settings.EgaisSettingsController;

public final class SettingsEgaisActivity extends BaseWindowActivity {
    protected SettingsEgaisActivity(StackPane parentPane) {
        super(parentPane, "settings-egais-icon", "ЕГАИС", true);
    }

    /**
     * Initialized after the super constructor has run, so spLeft is already available.
     */
    private Fragment left = new Fragment(spLeft, "fxml/settings/EgaisSettings");

    public static void show(StackPane container) {
        new SettingsEgaisActivity(container).performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();
        getFragmentManager().add(new Fragment(rightContainer, "fxml/settings/ConnectionAdvice"));
        // The right advice fragment is added before the left list, in the same order the other
        // settings windows use.
        getFragmentManager().add(left);
    }

    @Override
    protected MainScrState getMainScrState() {
        return MainScrState.SETTINGS_EGAIS;
    }

    @Override
    protected double getCatalogItemHeight() {
        return ((EgaisSettingsController) left.getController()).getScrollItemHeight();
    }
}
