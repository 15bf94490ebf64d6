/*
 * Shows the list of connection types for a cash register and sends the user on to cable or IP
 * setup. onShow creates a CashRegisterConnectionTypeSelectionHelper subclass: once types load, it
 * builds a list of item fragments, and once a type is chosen, it calls the matching navigation
 * method on the selection activity. Item clicks come back as RegistrationListItemSelectEvent on
 * the bus, and the item id, which is the index of the type in the list, picks the entry passed to
 * the helper. connectionTypes is filled only in showList, so a selection event has to arrive after
 * the list has been loaded.
 */
package ru.zalnera.cashregister.ui.controller.cash_register_selection;

import io.reactivex.disposables.Disposable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.CashRegisterConnectionTypeSelectionHelper;
import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.ConnectionTypeItem;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.ui.activity.CashRegisterSelectionActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.RegistrationListItemSelectEvent;
import ru.zalnera.cashregister.ui.controller.registration.RegistrationListItem;
import ru.zalnera.cashregister.ui.widget.list.VerticalScrollPane;

public class CashRegisterConnectionTypeSelectionController extends Controller {

    @FXML
    AnchorPane contentPane;

    private List<Fragment> listFragments;
    private RegisterConfig cashRegistersConfig;
    private List<ConnectionTypeItem> connectionTypes;
    private CashRegisterConnectionTypeSelectionHelper cashRegisterConnectionTypeSelectionHelper;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // The config comes from the bundle under "EXTRA_REGISTER_CONFIG" and is later given to the
        // helper.
        cashRegistersConfig = (RegisterConfig) bundle.getSerializable("EXTRA_REGISTER_CONFIG");
    }

    @Override
    public void onShow() {
        super.onShow();

        CashRegisterSelectionActivity activity = (CashRegisterSelectionActivity) fragment.getActivity();
        // Its callbacks connect the helper to this screen: a loaded list is rendered, a chosen
        // type is routed to the activity, and subscriptions are tracked with watch.
        cashRegisterConnectionTypeSelectionHelper = new CashRegisterConnectionTypeSelectionHelper(cashRegistersConfig) {
            @Override
            public void onConnectionTypesLoaded(List<ConnectionTypeItem> connectionTypeItemList) {
                showList(connectionTypeItemList);
            }

            @Override
            public void onCableTypeSelected(RegisterConfig cashRegistersConfig) {
                activity.navigateToCableConnection(cashRegistersConfig);
            }

            @Override
            public void onWifiTypeSelected(RegisterConfig cashRegistersConfig) {
                activity.navigateToIpConnection(cashRegistersConfig);
            }

            @Override
            public void subscribe(Disposable disposable) {
                watch(disposable);
            }
        };

        // The events are observed on the JavaFX thread because the handler may navigate and change
        // the UI.
        watch(getBus().toObservable(RegistrationListItemSelectEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event -> {
                    // The list item id is the string form of the list index, so id "1" selects
                    // connectionTypes.get(1).
                    cashRegisterConnectionTypeSelectionHelper.onConnectionTypeSelected(connectionTypes.get(Integer.valueOf(event.listItem.id)).connectionType);
                })
        );
    }

    /**
     * Each call adds a fresh StackPane to contentPane and replaces connectionTypes and
     * listFragments with the new list.
     */
    private void showList(List<ConnectionTypeItem> connectionTypeItemList) {
        connectionTypes = connectionTypeItemList;
        listFragments = new ArrayList<>();

        StackPane stackPane = new StackPane();
        contentPane.getChildren().add(stackPane);

        // Anchoring all four sides at 16 stretches the stack pane over contentPane with a 16-pixel
        // margin.
        AnchorPane.setLeftAnchor(stackPane, 16.0);
        AnchorPane.setRightAnchor(stackPane, 16.0);
        AnchorPane.setBottomAnchor(stackPane, 16.0);
        AnchorPane.setTopAnchor(stackPane, 16.0);

        VerticalScrollPane catalogScrollContainer = new VerticalScrollPane();
        VBox listPane = new VBox(16);
        catalogScrollContainer.setContent(listPane);

        stackPane.getChildren().add(catalogScrollContainer);

        // The loop index becomes each item's id, which is what the selection handler parses back
        // into a position; the displayed text is the type's displayName.
        for (int i = 0; i < connectionTypes.size(); i++) {
            ConnectionTypeItem connectionTypeItem = connectionTypes.get(i);
            listFragments.add(getFragmentManager()
                    .add(new Fragment(listPane, "fxml/registration/list_registration_item")
                                    .putExtras(new Bundle()
                                            .putSerializable("EXTRA_LIST_ITEM", new RegistrationListItem(String.valueOf(i), connectionTypeItem.displayName)))
                            , false));
        }
    }
}
