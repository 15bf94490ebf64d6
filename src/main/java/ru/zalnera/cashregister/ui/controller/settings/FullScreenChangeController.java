/*
 * Lets the user pick between two window modes in a list and preselects the mode whose display name
 * arrives in the bundle under "values". On Apply it saves the choice to preferences, switches the
 * main stage and posts the display name as "fullScreenValue". Posting and lookup both use the
 * display-name field, so a posted value can be fed back through getByName.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.FullScreenModeCell;

public class FullScreenChangeController extends Controller {

    @FXML
    private ListView<Mode> lvModes;

    @FXML
    private Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        lvModes.setItems(FXCollections.observableArrayList(Mode.values()));
        lvModes.setCellFactory(listView -> new FullScreenModeCell());

        // throttleFirst passes the first click and drops further clicks for 300 ms, so a quick
        // double click applies the mode once.
        watch(JavaFxObservable.actionEventsOf(btnApply)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(e -> {
                    // Nothing is applied or posted while no mode is selected.
                    Mode mode = lvModes.getSelectionModel().getSelectedItem();
                    if (mode == null) {
                        return;
                    }
                    applyFullScreenMode(mode);
                    // mode.name is the private display-text field, not Enum.name(), so WINDOWED
                    // posts "В окне" rather than "WINDOWED".
                    getBus().post(new PlainValueEvent<>("fullScreenValue", mode.name));
                }));

        // getByName throws IllegalStateException when the bundle value matches no display name,
        // and a null value matches none.
        lvModes.getSelectionModel().select(Mode.getByName(bundle.getString("values")));
    }

    private void applyFullScreenMode(@NotNull FullScreenChangeController.Mode mode) {
        // The preference and the stage get the same flag, so the stored choice matches what is
        // shown right away.
        PreferencesHelperProvider.get().setFullscreenModeEnable(mode.isFullScreenFlag());
        App.stage.setFullScreen(mode.isFullScreenFlag());
    }

    public enum Mode {
        FULL_SCREEN(
                true,
                "Во весь экран",
                "В этом случае приложение занимает весь экран и нет возможности " +
                        "работать с другими приложениями на устройстве (рекомендуем)"
        ),
        WINDOWED(
                false,
                "В окне",
                "Приложение занимает часть экрана и у вас есть возможность переключаться между приложениями"
        );

        Mode(boolean fullScreenFlag, String name, String description) {
            this.fullScreenFlag = fullScreenFlag;
            this.name = name;
            this.description = description;
        }

        /**
         * There is one mode per boolean value, FULL_SCREEN for true and WINDOWED for false, so
         * this loop returns for every input and the exception is not reached.
         */
        public static Mode getByValue(boolean value) {
            for (Mode mode : values()) {
                if (mode.fullScreenFlag == value)
                    return mode;
            }

            throw new IllegalStateException();
        }

        public static Mode getByName(String name) {
            for (Mode mode : values()) {
                if (mode.name.equals(name))
                    return mode;
            }

            throw new IllegalStateException();
        }

        private final boolean fullScreenFlag;
        private final String name;
        private final String description;

        public boolean isFullScreenFlag() {
            return fullScreenFlag;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
