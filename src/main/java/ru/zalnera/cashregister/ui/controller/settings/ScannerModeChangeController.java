/*
 * Lets the user choose whether items are mainly entered by scanner or by hand. onCreate lists both
 * Mode constants and preselects the one whose display name arrives under "values". Apply stores
 * the mode's boolean flag in preferences through applyScannerMode and then posts the display name
 * under "scannerModeValue".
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
import ru.zalnera.cashregister.ui.controller.settings.cell.ScannerModeCell;

public class ScannerModeChangeController extends Controller {

    @FXML
    private ListView<Mode> lvModes;

    @FXML
    private Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        lvModes.setItems(FXCollections.observableArrayList(Mode.values()));
        lvModes.setCellFactory(p -> new ScannerModeCell());

        // Only the first click in a 300 ms window is handled; an empty selection is ignored by
        // the handler.
        watch(
                JavaFxObservable.actionEventsOf(btnApply)
                        .throttleFirst(300L, TimeUnit.MILLISECONDS)
                        .subscribe(e -> {
                            Mode mode = lvModes.getSelectionModel().getSelectedItem();
                            if (mode == null) {
                                return;
                            }
                            applyScannerMode(mode);
                            // Posted only after the preference is written, so listeners see the
                            // saved flag.
                            getBus().post(new PlainValueEvent<>("scannerModeValue",mode.name));
                        })
        );
        // Selection is made after the click subscription; an unknown or null name throws
        // IllegalStateException from getByName.
        lvModes.getSelectionModel().select(Mode.getByName(bundle.getString("values")));
    }

    private void applyScannerMode(Mode mode) {
        // SCANNER_ON stores true and SCANNER_OFF stores false.
        PreferencesHelperProvider.get().setScannerModeEnable(mode.isScannerModeFlag());
    }

    /**
     * Each constant pairs the stored scanner flag with a display name used for lookup and on the
     * bus, plus a description.
     */
    public enum Mode {
        SCANNER_ON(true, "Ввод сканером", "В случае, если вы чаще используете сканер для добавлении товара в чек"),
        SCANNER_OFF(false, "Ввод вручную", "В случае, если вы чаще выбираете товар из списка на экране");

        private final boolean scannerModeFlag;
        private final String name;
        private final String description;

        Mode(boolean scannerModeFlag, String name, String description) {
            this.scannerModeFlag = scannerModeFlag;
            this.name = name;
            this.description = description;
        }

        /**
         * Returns the first constant whose flag equals the argument: true gives SCANNER_ON, false
         * gives SCANNER_OFF, and since the two constants cover both boolean values the throw is
         * never reached.
         */
        public static Mode getByValue(boolean value) {
            for (Mode m : values()) {
                if (m.scannerModeFlag == value) {
                    return m;
                }
            }
            throw new IllegalStateException();
        }

        /**
         * Exact, case-sensitive comparison on the display name, the same string posted on the bus.
         */
        public static Mode getByName(String name) {
            for (Mode m : values()) {
                if (m.name.equals(name)) {
                    return m;
                }
            }
            throw new IllegalStateException();
        }

        public boolean isScannerModeFlag() {
            return scannerModeFlag;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
