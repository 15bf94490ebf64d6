/*
 * Hosts the refund screen, where the user switches between a list of refund checks and the items
 * catalog opened in refund mode, both shown inside listContainer. A toggle switch built in
 * onCreate drives which child fragment is present. Each switch publishes an empty RefundCheck
 * selection, swaps the fragment and records checkMode. Tutorial dismissal and barcode scans force
 * the catalog side, and both the close button and a close-refund step finish the activity. reset
 * and onDestroy forward to or remove both child fragments.
 */
package ru.zalnera.cashregister.ui.controller.refund;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.BarcodeEvent;
import ru.zalnera.cashregister.ui.bus.event.CheckSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.RefundActionEvent;
import ru.zalnera.cashregister.ui.controller.catalog.ItemsCatalogFragController;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;
import ru.zalnera.cashregister.ui.widget.controls.ToggleSwitch;

public class RefundTypeFragController extends Controller {

    @FXML private AnchorPane mainContainer;
    @FXML private StackPane listContainer;
    @FXML private CloseButton closeBtn;

    /**
     * Only one of these is added at a time, but both references are kept. The one not yet created
     * is still null the first time the other side is added.
     */
    private Fragment refundListFragment;
    private Fragment itemsCatalogFragment;

    private ToggleSwitch catalogSwitcher;

    /**
     * True while the check list is shown; it starts true because onCreate adds the check list
     * first.
     */
    private boolean checkMode = true;

    @Override
    public void onCreate(@NotNull Bundle arguments) {
        super.onCreate(arguments);

        catalogSwitcher = new ToggleSwitch(
                false,
                "По чеку",
                "Без чека",
                true
        );
        catalogSwitcher
                .selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // An empty RefundCheck is posted as the current selection before the container
                    // is swapped, so a check chosen in the previous mode is not carried over.
                    getBus().post(new CheckSelectEvent(new RefundCheck()));
                    // The first option maps to the check list and the second to the catalog.
                    checkMode = catalogSwitcher.isFirstSelected();
                    if (checkMode)
                        addRefundCheckList();
                    else
                        addItemsCatalog();
                });

        // A tutorial dismissal or any scanned barcode selects the second option, and the listener
        // above then loads the catalog. Barcode events are moved to the JavaFX thread first
        // because the selection changes UI.
        watch(getBus()
                .toPlainObservable("dismissTutorial")
                .subscribe(payment -> catalogSwitcher.selectSecond())
        );

        watch(getBus()
                .toObservable(BarcodeEvent.class)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(payment -> catalogSwitcher.selectSecond())
        );

        AnchorPane.setTopAnchor(catalogSwitcher, 6.0);
        AnchorPane.setLeftAnchor(catalogSwitcher, 24.0);
        mainContainer.getChildren().add(catalogSwitcher);

        // The check list is added directly because the listener reacts only to selection changes;
        // this matches checkMode's starting value of true.
        addRefundCheckList();

        closeBtn.setOnAction(event -> fragment.getActivity().finish());

        watch(getBus()
                .toObservable(RefundActionEvent.class)
                .subscribe(e -> {
                    if (e.getStep() == RefundActionEvent.UiStep.CLOSE_REFUND) {
                        fragment.getActivity().finish();
                    }
                })
        );
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    /**
     * The catalog is removed before the check list is added, so the container holds one child
     * fragment at a time.
     */
    private void addRefundCheckList() {
        getFragmentManager().remove(itemsCatalogFragment);
        refundListFragment = getFragmentManager()
                .add(new Fragment(listContainer, "fxml/refund/frag_refund_check_list"));
    }

    private void addItemsCatalog() {
        getFragmentManager().remove(refundListFragment);
        // IS_REFUND set to true tells the catalog controller it is being used for a refund.
        itemsCatalogFragment = getFragmentManager()
                .add(new Fragment(
                        listContainer,
                        "frag_items_catalog"
                )
                .putExtras(new Bundle()
                        .putBoolean(ItemsCatalogFragController.IS_REFUND, true)
                ));
    }

    @Override
    public void reset() {
        super.reset();
        // Either child may never have been created, or may have no controller yet, so both checks
        // are needed before forwarding reset.
        if (refundListFragment != null && refundListFragment.getController() != null) {
            refundListFragment.getController().reset();
        }
        if (itemsCatalogFragment != null && itemsCatalogFragment.getController() != null) {
            itemsCatalogFragment.getController().reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are removed because either may be the one currently added.
        getFragmentManager().remove(refundListFragment);
        getFragmentManager().remove(itemsCatalogFragment);
    }
}
