/*
 * Lets the user pick up to four SkuDetailsUtil.Option values in a multi-selection list. A
 * mouse-press filter turns each click into a toggle. Apply joins the selected options' labels into
 * one comma-separated string posted under "skuDetailsValue", and onCreate restores the previous
 * choice by parsing the bundle's "values" string with SkuDetailsUtil.fromString.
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

import ru.zalnera.cashregister.commons.repo.local.prefs.model.SkuDetails;
import ru.zalnera.cashregister.domain.util.SkuDetailsUtil;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.SkuDetailsCell;

public class SkuDetailsChooserController extends Controller {

    @FXML
    private ListView<SkuDetailsUtil.Option> lvSkuDetails;

    @FXML
    private Button btnApplyText;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        lvSkuDetails.setItems(FXCollections.observableArrayList(SkuDetailsUtil.Option.values()));
        lvSkuDetails.setCellFactory(p -> new SkuDetailsCell());
        // MULTIPLE mode is what lets the toggle handler keep several indices selected at once.
        lvSkuDetails.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // An event filter runs before the list's own mouse handling, so consuming the press keeps
        // the default click from replacing the selection.
        lvSkuDetails.addEventFilter(MouseEvent.MOUSE_PRESSED, this::onListMousePressed);
        watch(
                JavaFxObservable.actionEventsOf(btnApplyText)
                        .throttleFirst(300L, TimeUnit.MILLISECONDS)
                        .subscribe(e -> {
                            // Labels follow the order of getSelectedItems; e.g. two selected
                            // options labelled A and B give "A, B", and an empty selection posts
                            // an empty string.
                            String selectedValues = String.join(", ",
                                    lvSkuDetails.getSelectionModel().getSelectedItems().stream()
                                            .map(SkuDetailsUtil.Option::getLabel).collect(Collectors.toList()));
                            getBus().post(new PlainValueEvent<>("skuDetailsValue", selectedValues));
                        })
        );
        String stringValues = bundle.getString("values");
        SkuDetails skuDetails = SkuDetailsUtil.fromString(stringValues);
        // Only the item-code and vendor-code flags of the parsed value are restored here.
        if (skuDetails.itemCode) {
            lvSkuDetails.getSelectionModel().select(SkuDetailsUtil.Option.ITEM_CODE);
        }
        if (skuDetails.vendorCode) {
            lvSkuDetails.getSelectionModel().select(SkuDetailsUtil.Option.VENDOR_CODE);
        }
    }

    // Clicking a cell toggles its selection without needing modifier keys (at most four items selected)
    private void onListMousePressed(MouseEvent evt) {
        Node node = evt.getPickResult().getIntersectedNode();
        // Climbs from the picked node to its enclosing ListCell, stopping at the list itself, so
        // presses outside any cell, such as on the scrollbar, fall through unconsumed.
        while (node != null && node != lvSkuDetails && !(node instanceof ListCell)) {
            node = node.getParent();
        }
        if (node instanceof ListCell) {
            evt.consume();
            ListCell<?> cell = (ListCell<?>) node;
            ListView<?> listView = cell.getListView();
            listView.requestFocus();
            // A press on an empty cell is consumed and focuses the list but changes no selection.
            if (!cell.isEmpty()) {
                int index = cell.getIndex();
                if (cell.isSelected()) {
                    listView.getSelectionModel().clearSelection(index);
                } else if (listView.getSelectionModel().getSelectedIndices().size() < 4) {
                    listView.getSelectionModel().select(index);
                }
            }
        }
    }

}
