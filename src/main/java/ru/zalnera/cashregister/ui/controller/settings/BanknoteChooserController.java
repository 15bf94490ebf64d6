/*
 * Multi-select list of all Banknote values capped at four choices. A mouse filter replaces the
 * list's own click handling so each click toggles one row. The apply button stays enabled only
 * while something is selected. It posts the selected nominals as a comma-separated string under
 * "banknoteValue". The initial selection comes from the bundle's "values" string.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseEvent;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.Banknote;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.BanknoteCell;

public class BanknoteChooserController extends Controller {

    /**
     * The %d is filled with the current selection count, e.g. three selected gives "ПОДТВЕРДИТЬ (3
     * из 4)".
     */
    private final String btnApplyText = "ПОДТВЕРДИТЬ (%d из 4)";

    @FXML private ListView<Banknote> lvBanknotes;
    @FXML private Button btnApply;

    @Override
    public void onCreate(@NotNull Bundle extra) {
        super.onCreate(extra);

        lvBanknotes.setItems(FXCollections.observableArrayList(Banknote.values()));
        lvBanknotes.setCellFactory(listView -> new BanknoteCell());
        lvBanknotes.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Consuming the press stops the list's default selection, which would replace the
        // selection on a plain click instead of toggling. The loop walks up from the clicked node
        // until it reaches a ListCell, the list itself, or runs out of parents.
        lvBanknotes.addEventFilter(MouseEvent.MOUSE_PRESSED, evt -> {
            Node node;
            for (node = evt.getPickResult().getIntersectedNode(); node != null && node != lvBanknotes && !(node instanceof ListCell); node = node.getParent())
                ;
            if (node instanceof ListCell) {
                // Presses on empty cells are still consumed but change nothing.
                evt.consume();
                final ListCell cell = (ListCell) node;
                final ListView lv = cell.getListView();
                lv.requestFocus();
                if (!cell.isEmpty()) {
                    final int index = cell.getIndex();
                    if (cell.isSelected()) {
                        lv.getSelectionModel().clearSelection(index);
                    } else {
                        // With four rows already selected, a click on a fifth does nothing and the
                        // label stays "4 из 4"; a selected row can always be cleared.
                        if (lv.getSelectionModel().getSelectedIndices().size() < 4) // check size limit before allowing the selection
                            lv.getSelectionModel().select(index);
                    }
                    btnApply.setText(String.format(btnApplyText, lv.getSelectionModel().getSelectedIndices().size()));
                }
            }
        });

        // включаем / выключаем кнопку
        watch(
                JavaFxObservable.changesOf(lvBanknotes.getSelectionModel().getSelectedItems())
                        .subscribe(s -> btnApply.setDisable(lvBanknotes.getSelectionModel().getSelectedIndices().isEmpty()))
        );

        // throttleFirst lets through only the first click in each 300 ms window. Nominals 100 and
        // 500 selected give "100, 500", in the order the selection model lists them.
        watch(
                JavaFxObservable.actionEventsOf(btnApply)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribe(evt -> {
                            // сделать выборку данных и отправить их в PlainValueEvent
                            String stringBuilder = lvBanknotes.getSelectionModel().getSelectedItems().stream()
                                    .map(b -> Integer.toString(b.getNominal()))
                                    .collect(Collectors.joining(", "));

                            getBus().post(new PlainValueEvent<>("banknoteValue", stringBuilder));
                        })
        );

        // устанавливаем выборку, которая уже есть
        String values = extra.getString("values");
        // These selections go straight to the selection model, so the four-row cap in the mouse
        // filter does not apply to them.
        Banknote.getBanknotesFromString(values).forEach(banknote -> lvBanknotes.getSelectionModel().select(banknote));

        // The mouse filter has not run yet, so the label is set here to match the preselected
        // count.
        btnApply.setText(String.format(btnApplyText, lvBanknotes.getSelectionModel().getSelectedIndices().size()));
    }

}
