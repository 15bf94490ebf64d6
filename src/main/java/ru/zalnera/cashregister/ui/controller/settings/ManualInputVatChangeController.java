/*
 * Lists the tax groups read from TaxGroupsDao after Nds18TaxGroupsFilter has filtered them, and
 * preselects the group whose name comes in the bundle under "values". On Apply it saves the
 * selected TaxGroup as the manual input VAT and posts that object as "manualInputVatValue". Apply
 * clicks are throttled to the first per 300 ms.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.Nds18TaxGroupsFilter;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.ManualInputVatCell;

public class ManualInputVatChangeController extends Controller {

    @FXML
    private ListView<TaxGroup> lvModes;

    @FXML
    private Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        lvModes.setItems(
                FXCollections.observableArrayList(
                        Nds18TaxGroupsFilter.filter(TaxGroupsDao.getInstance().queryForAll())
                )
        );
        lvModes.setCellFactory(listView -> new ManualInputVatCell());

        watch(JavaFxObservable.actionEventsOf(btnApply)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(e -> {
                    applyManualInputVat(lvModes.getSelectionModel().getSelectedItem());
                    getBus().post(new PlainValueEvent<>("manualInputVatValue", lvModes.getSelectionModel().getSelectedItem()));
                }));

        // This lookup searches the list's current items, so it must run after setItems above.
        lvModes.getSelectionModel().select(findTaxGroupByName(bundle.getString("values")));
    }

    private void applyManualInputVat(@NotNull TaxGroup vat) {
        PreferencesHelperProvider.get().setManualInputVat(vat);
    }

    @NotNull
    private TaxGroup findTaxGroupByName(String name) {
        Optional<TaxGroup> taxGroup = lvModes.getItems().stream().filter(item -> item.getName().equals(name)).findFirst();
        if (taxGroup.isPresent()){
            return taxGroup.get();
        }

        throw new IllegalStateException();
    }

}
