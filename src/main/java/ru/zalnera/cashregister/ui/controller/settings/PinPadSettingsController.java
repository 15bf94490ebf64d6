/*
 * Lets the user choose the pinpad type and applies the choice in three places. onCreate lists
 * every Mode and preselects the one named in the bundle under "values"; Apply calls
 * savePinPadModel, then posts the mode's display name under "typeOfPinPad". savePinPadModel stores
 * the numeric value in preferences, writes or deletes pinpad_config.json in the program data
 * folder depending on the mode, and records the display name on the cash register model entity.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import com.annimon.stream.Optional;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.pinpad.PinpadConfig;
import ru.zalnera.cashregister.commons.pinpad.PinpadConnectionType;
import ru.zalnera.cashregister.commons.pinpad.PinpadManufacturer;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CashRegisterModelDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.CashRegisterModelEntity;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.PinPadTypeCell;

public class PinPadSettingsController extends Controller {
    private static final Logger LOG = LoggerFactory.getLogger(PinPadSettingsController.class);


    @FXML
    public ListView<PinPadSettingsController.Mode> lvModes;

    @FXML
    public Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        lvModes.setItems(FXCollections.observableArrayList(PinPadSettingsController.Mode.values()));
        lvModes.setCellFactory(p -> new PinPadTypeCell());

        watch(
                JavaFxObservable.actionEventsOf(btnApply)
                        .throttleFirst(300L, TimeUnit.MILLISECONDS)
                        .subscribe(e -> {
                            Mode mode = lvModes.getSelectionModel().getSelectedItem();
                            if (mode == null) {
                                return;
                            }
                            // Saving runs before the bus post; if the entity update fails, the
                            // RuntimeException leaves the handler and nothing is posted.
                            savePinPadModel(mode);
                            getBus().post(new PlainValueEvent<>("typeOfPinPad",mode.name));
                        })
        );

        // A bundle string that matches no display name makes getByName throw IllegalStateException
        // from onCreate.
        lvModes.getSelectionModel().select(Mode.getByName(bundle.getString("values")));
    }

    private void savePinPadModel(Mode mode) {
        // This number is what PinPadController reads back through getByValue.
        PreferencesHelperProvider.get().setPiPadType(mode.value);

        // TEST and IngenicoArcusPinpad each write a config with the same manufacturer, connection
        // type, empty map and empty string, differing only in description text; a failed save is
        // only logged and the remaining steps still run.
        if (mode == Mode.TEST) {
            PinpadConfig config = new PinpadConfig(
                    PinpadManufacturer.ZALNERA,
                    "Тестовый пинпад (для ознакомления с функционалом приложения)",
                    PinpadConnectionType.OTHER,
                    new HashMap<>(),
                    "");
            try {
                // The file name is appended to the program data path with no separator added.
                config.save(PreferencesHelperProvider.get().getProgramDataPath()+"pinpad_config.json");
            } catch (Exception e) {
                LOG.error("Can not save pinpad config", e);
            }
        }

        if (mode == Mode.IngenicoArcusPinpad) {
            PinpadConfig config = new PinpadConfig(
                    PinpadManufacturer.ZALNERA,
                    "Arcus21 пинпад",
                    PinpadConnectionType.OTHER,
                    new HashMap<>(),
                    "");
            try {
                config.save(PreferencesHelperProvider.get().getProgramDataPath()+"pinpad_config.json");
            } catch (Exception e) {
                LOG.error("Can not save pinpad config", e);
            }
        }

        // EMPTY removes the config file instead of writing one; the preference and entity are
        // still updated.
        if (mode == Mode.EMPTY) {
            deleteConfigFile();
        }

        try {
            // A null entity from the DAO is replaced with a fresh one, so the pinpad name is
            // stored even when no model was saved before.
            CashRegisterModelEntity cashRegisterModelEntity = Optional.ofNullable(CashRegisterModelDao.getInstance()
                    .getCashRegisterModelEntity())
                    .orElse(new CashRegisterModelEntity());
            cashRegisterModelEntity.setPinpad(mode.name);
            CashRegisterModelDao.getInstance().setCashRegisterModelEntity(cashRegisterModelEntity);
        } catch (Exception e) {
            // Unlike the config save, any failure here is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private void deleteConfigFile() {
        // Built from the same path expression as the save calls, so it targets the same file.
        File f = new File(PreferencesHelperProvider.get().getProgramDataPath()+"pinpad_config.json");
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Each constant carries the integer stored in preferences, the display name shown in the list
     * and used as the bus value, and a description.
     */
    public enum Mode {
        EMPTY(0, "Без пинпада",""),
        TEST(1, "Тестовый пинпад","для ознакомления с функционалом приложения"),
        IngenicoArcusPinpad(2, "Ingenico ARCUS 2","");

        private final String name;
        private final String description;
        private final int value;

        Mode(int value, String name, String description) {
            this.value = value;
            this.name = name;
            this.description = description;
        }

        public static Mode getByName(String name) {
            for (Mode m : values()) {
                if (m.name.equals(name)) {
                    return m;
                }
            }
            throw new IllegalStateException();
        }

        /**
         * Unknown stored numbers fall back to EMPTY, e.g. 5 gives EMPTY, whereas getByName throws
         * on an unknown name.
         */
        public static Mode getByValue(int value) {
            for (Mode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return EMPTY;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
