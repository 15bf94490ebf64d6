/*
 * Lets the user pick at most two of the active payment types, starting from those marked as
 * displayed. On Apply it writes the displayed flag of every active type to the database and posts
 * the selection in a PaymentTypesSelectedEvent. A mouse filter that replaces the list's own click
 * selection enforces the cap, and a selection listener enables Apply only while something is
 * selected.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseEvent;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.settings.PaymentTypesSelectedEvent;
import ru.zalnera.cashregister.ui.controller.settings.cell.PaymentTypeCell;

public class PaymentTypesSelectionController extends Controller {
    /**
     * %d gets the current selection count, so one selected item gives "ПОДТВЕРДИТЬ (1 из 2)".
     */
    private final String btnApplyText = "ПОДТВЕРДИТЬ (%d из 2)";

    @FXML
    private ListView<PaymentType> lvPaymentTypes;

    @FXML
    private Button btnApply;

    private final PaymentTypesDao paymentTypesDao = PaymentTypesDao.getInstance();
    private List<PaymentType> paymentTypes;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // Must be loaded before initItemList, which wraps this same list as the view's items, so
        // the Apply loop and the view share the same PaymentType objects.
        paymentTypes = paymentTypesDao.getActivePaymentTypes();
        initItemList();

        watch(JavaFxObservable.changesOf(lvPaymentTypes.getSelectionModel().getSelectedItems())
                .subscribe(c -> {
                    if (lvPaymentTypes.getSelectionModel().getSelectedIndices().isEmpty()) {
                        btnApply.setDisable(true);
                    } else {
                        btnApply.setDisable(false);
                    }
                }));

        watch(JavaFxObservable.actionEventsOf(btnApply)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(e -> {
                    ObservableList<PaymentType> selectedItems = lvPaymentTypes.getSelectionModel().getSelectedItems();
                    for (PaymentType paymentType : paymentTypes) {
                        // Each active type is marked displayed exactly when it is in the current
                        // selection; every unselected type is set to not displayed.
                        paymentType.setDisplayed(selectedItems.contains(paymentType));
                    }
                    paymentTypesDao.batchUpdate(paymentTypes);
                    getBus().post(new PaymentTypesSelectedEvent(selectedItems));
                }));

        // This initial selection goes straight through the selection model, so it skips the mouse
        // filter and its count text. It still fires the listener that enables Apply.
        paymentTypes.forEach(it -> {
            if (it.isDisplayed())
                lvPaymentTypes.getSelectionModel().select(it);
        });
    }

    private void initItemList() {
        lvPaymentTypes.setItems(FXCollections.observableList(paymentTypes));
        lvPaymentTypes.setCellFactory(listView -> new PaymentTypeCell());
        lvPaymentTypes.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        lvPaymentTypes.addEventFilter(MouseEvent.MOUSE_PRESSED, evt -> {
            Node node = evt.getPickResult().getIntersectedNode();
            // Walks up from the clicked node until it reaches a ListCell, the list view itself, or
            // the top of the scene graph.
            while (node != null && node != lvPaymentTypes && !(node instanceof ListCell)) {
                node = node.getParent();
            }
            if (node instanceof ListCell) {
                // Consuming the press stops the list's default click handling, which would
                // otherwise replace the selection on its own.
                evt.consume();
                ListCell cell = (ListCell) node;
                ListView lv = cell.getListView();
                lv.requestFocus();
                if (!cell.isEmpty()) {
                    int index = cell.getIndex();
                    if (cell.isSelected()) {
                        lv.getSelectionModel().clearSelection(index);
                    } else {
                        // A new row can be selected only while fewer than two are selected. With
                        // two selected, a click on a third row leaves the selection unchanged,
                        // while clicking a selected row always clears it.
                        if (lv.getSelectionModel().getSelectedIndices().size() < 2) {
                            lv.getSelectionModel().select(index);
                        }
                    }
                    btnApply.setText(String.format(btnApplyText, lv.getSelectionModel().getSelectedIndices().size()));
                }
            }
        });
    }
}
