/*
 * Hosts the property editor for one check item, and a static reference keeps at most one instance
 * alive, since showForResult finishes the previous one first. On show it adds a properties
 * fragment that is given a copy of the item, then reacts to bus events. Attribute events open or
 * close a picker fragment and write a chosen settlement or item type into the held item. Refresh
 * events replace the held item and forward an update to the payment bus. A close event reloads the
 * item's SKU and finishes the editor. The picker fragment field is shared by openItemList and
 * closeItemList.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.io.Serializable;

import javafx.application.Platform;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterItemType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterSettlementsType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.RxBus;
import ru.zalnera.cashregister.ui.bus.event.AttributeSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.CheckItemUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.PropertyEditEvent;

public class EditItemPropertiesActivity extends Activity {

    private CheckItem item;
    private Fragment attributeSelectFragment;
    private RxBus paymentBus;
    /**
     * The single live editor; showForResult and remove are the only code that reads and replaces
     * it.
     */
    private static EditItemPropertiesActivity activity;

    public static void showForResult(StackPane container, final CheckItem item, RxBus paymentBus){
        // Finishing the previous editor before creating the new one means two editors never
        // compete for the static slot.
        remove();
        activity = new EditItemPropertiesActivity(container, item, paymentBus);
        activity.performCreate();
    }

    public static void remove(){
        if(activity!=null){
            activity.finish();
            // Clearing the reference makes a second remove call do nothing.
            activity = null;
        }
    }

    protected EditItemPropertiesActivity(StackPane parentPane, CheckItem item, RxBus paymentBus) {
        super(parentPane);
        this.item = item;
        this.paymentBus = paymentBus;
    }

    @Override
    public void onShow() {
        super.onShow();

        Bundle bundle = new Bundle();
        // The fragment works on a copy, so its edits reach the held item only when a refresh event
        // replaces it.
        bundle.putSerializable("ITEM", item.copy());

        Fragment itemPropertiesFragment =
                new Fragment(getParentPane(), "frag_item_properties");
        itemPropertiesFragment.putExtras(bundle)
        ;
        getFragmentManager().add(itemPropertiesFragment);

        watch(
            getBus().toObservable(PropertyEditEvent.class)
                    .observeOn(JavaFxScheduler.platform())
                    .filter(PropertyEditEvent::isCloseEvent)
                    .subscribe(event -> {
                        // The item's SKU is reloaded through the DAO before the editor closes.
                        SkuDao.getInstance().refresh(item.getSku());
                        finish();
                    })
        );

        watch(
            getBus().toObservable(AttributeSelectEvent.class).subscribe(event -> {
                // For a selected value, a settlement type or item type is stored on the held item;
                // any other value is not stored, but the picker is still closed.
                if(event.type == AttributeSelectEvent.EventType.VALUE_SELECTED){
                    if(event.value instanceof CashRegisterSettlementsType){
                        item.setSettlementsType((CashRegisterSettlementsType) event.value);
                        closeItemList();
                    }
                    if(event.value instanceof CashRegisterItemType){
                        item.setItemType((CashRegisterItemType) event.value);
                        closeItemList();
                    }

                    // Runs for every selected value, including types matched by neither check
                    // above, so the picker closes whatever was picked.
                    Platform.runLater(() -> closeItemList());
                }

                if(event.type == AttributeSelectEvent.EventType.OPEN_SELECT_DIALOG){
                    // Deferred to the FX thread because this subscription has no observeOn, and
                    // opening the picker adds a fragment to the scene.
                    Platform.runLater(() -> openItemList(event.value));
                }

                if(event.type == AttributeSelectEvent.EventType.CLOSE_SELECT_DIALOG){
                    closeItemList();
                }
            })
        );

        // The filter runs on the posting thread and only matching refresh events are moved to the
        // FX thread.
        watch(
            getBus().toObservable(PropertyEditEvent.class)
                    .filter(PropertyEditEvent::isRefreshEvent)
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(event -> {
                        // The held item becomes a copy, while the event's own item and oldItem are
                        // forwarded unchanged in the update event.
                        item = event.item.copy();

                        paymentBus.post(new CheckItemUpdateEvent(
                                CheckItemUpdateEvent.UpdateType.UPDATE_PROPERTIES,
                                event.item,
                                event.oldItem
                        ));
                    })
        );
    }

    /**
     * The picker receives the held item itself, not a copy, plus the requested value under the
     * "SKU" key.
     */
    private void openItemList(Serializable value) {
        Bundle extras = new Bundle();
        extras.putSerializable("ITEM", item);
        extras.putSerializable("SKU", value);
        attributeSelectFragment = new Fragment(getParentPane(), "frag_edit_attribute");
        attributeSelectFragment.putExtras(extras);


        // The instance returned by the fragment manager is kept, and closeItemList later removes
        // that instance.
        attributeSelectFragment = getFragmentManager().add(attributeSelectFragment,false);
    }

    private void closeItemList() {
        // Removal runs on the FX thread; after the first removal the field is null, so later calls
        // find nothing and do nothing.
        Platform.runLater(() -> {
            if (attributeSelectFragment != null) {
                getFragmentManager().remove(attributeSelectFragment);
                attributeSelectFragment = null;
            }
        });
    }

    @Override
    protected String getLayoutXml() {
        return "scr_loading";
    }

}
