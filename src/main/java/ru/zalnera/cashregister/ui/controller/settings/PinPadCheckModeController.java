/*
 * Lets the user choose whether one or two slips are printed for a pinpad payment. onCreate lists
 * both Mode constants and preselects the one whose display name arrives in the bundle under
 * "values". Pressing Apply writes the chosen flag to preferences, then posts the mode's display
 * name on the bus under "printTwoCheck", the key PinPadController listens on to update its field.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.PinPadPrintModeCell;

public class PinPadCheckModeController extends Controller {

    @FXML
    public ListView<PinPadCheckModeController.Mode> lvModes;

    @FXML
    public Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        lvModes.setItems(FXCollections.observableArrayList(PinPadCheckModeController.Mode.values()));
        lvModes.setCellFactory(p -> new PinPadPrintModeCell());

        watch(
                JavaFxObservable.actionEventsOf(btnApply)
                        .throttleFirst(300L, TimeUnit.MILLISECONDS)
                        .subscribe(e -> {
                            Mode mode = lvModes.getSelectionModel().getSelectedItem();
                            if (mode == null) {
                                return;
                            }
                            // Preferences are written before the event is posted, so a listener
                            // reacting to "printTwoCheck" already sees the new setting.
                            savePrintMode(mode);
                            getBus().post(new PlainValueEvent<>("printTwoCheck",mode.name));
                        })
        );

        // Runs after the click subscription is set up; a bundle string that matches neither
        // display name makes getByName throw IllegalStateException out of onCreate.
        lvModes.getSelectionModel().select(Mode.getByName(bundle.getString("values")));
    }

    private void savePrintMode(Mode mode) {
        PreferencesHelperProvider.get().setPrintSecondSlipEnabled(mode.isEnablePrintSecondCheck());
    }

    /**
     * Each constant pairs the second-slip flag with the display name used both in the list and on
     * the bus; TWO maps to true, ONE to false.
     */
    public enum Mode {
        ONE(false, "Один чек"),
        TWO(true, "Два чека");

        private final boolean enablePrintSecondCheck;
        private final String name;

        Mode(boolean enablePrintSecondCheck, String name) {
            this.enablePrintSecondCheck = enablePrintSecondCheck;
            this.name = name;
        }

        /**
         * Exact, case-sensitive match on the display name; null or any unmatched string ends the
         * loop and throws.
         */
        public static Mode getByName(String name) {
            for (Mode m : values()) {
                if (m.name.equals(name)) {
                    return m;
                }
            }
            throw new IllegalStateException();
        }

        public boolean isEnablePrintSecondCheck() {
            return enablePrintSecondCheck;
        }

        public String getName() {
            return name;
        }
    }
}
