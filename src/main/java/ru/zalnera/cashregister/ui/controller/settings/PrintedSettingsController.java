/*
 * Lets the user pick one PrintedSettings value from a list and reports it on the bus. onCreate
 * lists all PrintedSettings constants and preselects the one that PrintedSettings.getByName
 * returns for the bundle's "values" string. Apply posts the selected constant under
 * "printedSettings". This controller writes no preferences itself.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.ManualPrintedSettingCell;

public class PrintedSettingsController extends Controller {

    private static final Logger LOG = LoggerFactory.getLogger(PrintedSettingsController.class);

    @FXML
    public ListView<PrintedSettings> lvPrintedSettings;

    @FXML
    public Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        lvPrintedSettings.setItems(FXCollections.observableArrayList(PrintedSettings.values()));
        lvPrintedSettings.setCellFactory(p -> new ManualPrintedSettingCell());

        watch(
                JavaFxObservable.actionEventsOf(btnApply)
                        .throttleFirst(300L, TimeUnit.MILLISECONDS)
                        .subscribe(e -> {
                            // The payload is the PrintedSettings constant itself rather than a
                            // name string, and null when nothing is selected.
                            getBus().post(new PlainValueEvent<>("printedSettings", lvPrintedSettings.getSelectionModel().getSelectedItem()));
                        })
        );

        lvPrintedSettings.getSelectionModel().select(PrintedSettings.getByName(bundle.getString("values")));
    }

}
