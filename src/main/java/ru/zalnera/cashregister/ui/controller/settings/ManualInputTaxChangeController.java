/*
 * Offers every TaxSystem except KKT as a choice and preselects the one whose title comes in the
 * bundle under "values". On Apply it stores the selected system in preferences and posts the
 * TaxSystem object itself as "manualInputTaxValue". The Apply handler takes only the first click
 * per 300 ms.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.ManualInputTaxCell;

public class ManualInputTaxChangeController extends Controller {

    @FXML
    private ListView<TaxSystem> lvModes;

    @FXML
    private Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // observableList wraps the new list returned by filterTax, so the array from
        // TaxSystem.values() is left unchanged.
        lvModes.setItems(FXCollections.observableList(filterTax(TaxSystem.values())));
        lvModes.setCellFactory(listView -> new ManualInputTaxCell());

        watch(JavaFxObservable.actionEventsOf(btnApply)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(e -> {
                    applyManualInputTax(lvModes.getSelectionModel().getSelectedItem());
                    getBus().post(new PlainValueEvent<>("manualInputTaxValue", lvModes.getSelectionModel().getSelectedItem()));
                }));

        // The bundle value is matched by TaxSystem.forTitle, so it carries a title rather than a
        // constant name.
        lvModes.getSelectionModel().select(TaxSystem.forTitle(bundle.getString("values")));
    }

    //Фильтрует все СНО кроме той, которая пришла с ККТ
    private List<TaxSystem> filterTax(@NotNull TaxSystem[] values) {
        // Keeps the input order; for values [A, KKT, B] the result is [A, B].
        List<TaxSystem> returnValues = new ArrayList<>();
        for (TaxSystem taxSystem : values) {
            if (!taxSystem.equals(TaxSystem.KKT))
                returnValues.add(taxSystem);
        }
        return returnValues;
    }

    private void applyManualInputTax(@NotNull TaxSystem tax) {
        PreferencesHelperProvider.get().setTaxSystem(tax);
    }

}
