/*
 * Shows every LocalModuleApiVersion in a list and preselects the one named in the bundle under
 * "values". On Apply it stores the selected version in preferences and posts its title as
 * "localModuleApiVersionValue". Only the first click in each 300 ms is handled, and Apply with
 * nothing selected does nothing.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleApiVersion;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.LocalModuleApiVersionCell;

public class LocalModuleApiVersionController extends Controller {

    @FXML
    private ListView<LocalModuleApiVersion> lvModes;

    @FXML
    private Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // The list holds all constants in declaration order.
        lvModes.setItems(FXCollections.observableArrayList(LocalModuleApiVersion.values()));
        lvModes.setCellFactory(listView -> new LocalModuleApiVersionCell());

        watch(JavaFxObservable.actionEventsOf(btnApply)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(e -> {
                    LocalModuleApiVersion mode = lvModes.getSelectionModel().getSelectedItem();
                    if (mode == null) {
                        return;
                    }
                    applyLocalModuleApiVersion(mode);
                    // The posted value is the version's title, while the preselection at start
                    // matches against the constant's name().
                    getBus().post(new PlainValueEvent<>("localModuleApiVersionValue", mode.title));
                }));

        lvModes.getSelectionModel().select(getLocalModuleApiVersionByName(bundle.getString("values")));
    }

    private void applyLocalModuleApiVersion(@NotNull LocalModuleApiVersion mode) {
        PreferencesHelperProvider.get().setLocalModuleApiVersion(mode);
    }

    /**
     * Compares with the enum constant name through Objects.equals, so a null or unknown name falls
     * back to V1 instead of throwing.
     */
    private LocalModuleApiVersion getLocalModuleApiVersionByName(String name) {
        for (LocalModuleApiVersion apiVersion : LocalModuleApiVersion.values()) {
            if (Objects.equals(apiVersion.name(), name) )
                return apiVersion;
        }

        return LocalModuleApiVersion.V1;
    }
}
