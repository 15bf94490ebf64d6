/*
 * Lets the user turn the on-screen keyboard on or off. The list is filled with the two Mode
 * constants and drawn with VirtualKeyboardModeCell. The entry whose display name matches the
 * bundle's values string is preselected. Pressing Apply stores the chosen boolean in preferences
 * and posts the mode's display name on the bus under the key virtualKeyboardValue. Mode links each
 * preference flag to a display name, and getByName maps a name back to its constant.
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
import ru.zalnera.cashregister.ui.controller.settings.cell.VirtualKeyboardModeCell;

public class VirtualKeyboardChangeController extends Controller {

    @FXML
    public ListView<Mode> lvModes;

    @FXML
    public Button btnApply;

    @Override
    public void onCreate(@NotNull final Bundle bundle) {
        super.onCreate(bundle);

        lvModes.setItems(FXCollections.observableArrayList(Mode.values()));
        lvModes.setCellFactory(view -> new VirtualKeyboardModeCell());

        // throttleFirst passes the first click and drops any further clicks for 300 ms, so a
        // double tap writes the preference and posts the event only once.
        watch(
                JavaFxObservable.actionEventsOf(btnApply)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribe(e -> {
                            // Nothing is applied or posted while no mode is selected.
                            Mode mode = lvModes.getSelectionModel().getSelectedItem();
                            if (mode == null) {
                                return;
                            }
                            applyVirtualKeyboardMode(mode);
                            // The posted text is the display name, not the enum constant; it is
                            // the same kind of string that getByName looks up.
                            getBus().post(new PlainValueEvent<String>("virtualKeyboardValue", mode.name));
                        })
        );

        // This runs after the subscription is set up. A values entry that matches neither display
        // name, including null, makes getByName throw IllegalStateException, and onCreate then
        // fails.
        lvModes.getSelectionModel().select(Mode.getByName(bundle.getString("values")));
    }

    private void applyVirtualKeyboardMode(final Mode mode) {
        PreferencesHelperProvider.get().setVirtualKeyboardEnable(mode.isVirtualKeyboardFlag());
    }

    public enum Mode {
        ON(true, "Вкл"),
        OFF(false, "Выкл");

        private final boolean virtualKeyboardFlag;
        private final String name;

        Mode(final boolean virtualKeyboardFlag, final String name) {
            this.virtualKeyboardFlag = virtualKeyboardFlag;
            this.name = name;
        }

        /**
         * Scans the constants in declaration order and returns the first whose flag equals value.
         * Because ON holds true and OFF holds false, every boolean finds a match.
         */
        public static Mode getByValue(final boolean value) {
            for (Mode key : values()) {
                if (key.virtualKeyboardFlag == value) return key;
            }
            throw new IllegalStateException();
        }

        public static Mode getByName(final String name) {
            for (Mode key : values()) {
                if (key.name.equals(name)) return key;
            }
            throw new IllegalStateException();
        }

        public boolean isVirtualKeyboardFlag() {
            return virtualKeyboardFlag;
        }

        public String getName() {
            return name;
        }
    }
}
