/*
 * Shows and edits a check line's properties: name, goods type, settlement type and SKU attribute
 * values. Work goes through the event bus. Clicks on the type labels post OPEN_SELECT_DIALOG
 * events, and the chosen values come back as VALUE_SELECTED AttributeSelectEvents, handled on the
 * FX thread. The handler changes the shared item and calls refreshView with a copy taken before
 * the change. refreshView redraws the labels and rebuilds the attribute list from the DAO. When
 * given an old item, it posts PropertyEditEvent.REFRESH with the new and old versions, and it
 * always posts CLOSE_EVENT.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.io.Serializable;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterItemType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterSettlementsType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.AttributeSelectEvent;
import ru.zalnera.cashregister.ui.bus.event.PropertyEditEvent;
import ru.zalnera.cashregister.ui.widget.list.ListView;
import ru.zalnera.cashregister.ui.widget.list.adapters.SkuAttributeListAdapter;
import ru.zalnera.cashregister.ui.widget.list.managers.LinearLayoutManager;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;

public class ItemPropertiesController extends Controller {
    private static final Logger LOG = LoggerFactory.getLogger(ItemPropertiesController.class);

    @FXML
    private Label lblGoodsType;
    @FXML
    private Label lblPaymentType;
    @FXML
    private Label itemName;
    @FXML
    private Label lblAttribute;
    @FXML
    private ListView attributes;

    /**
     * Check line being edited. The selection handler changes it in place, and refreshView reads it
     * again on every call.
     */
    private CheckItem item;

    @Override
    public void onCreate(@NotNull Bundle args) {
        super.onCreate(args);

        // The "ITEM" entry must hold a CheckItem, because refreshView dereferences it right after.
        item = (CheckItem) args.getSerializable("ITEM");
        attributes.setLayoutManager(new LinearLayoutManager(getFragmentManager()));

        // A null old item draws the first view without posting a REFRESH event.
        refreshView(null);

        // Only VALUE_SELECTED passes the filter, so the OPEN_SELECT_DIALOG events this controller
        // posts itself are ignored. observeOn moves the label updates onto the FX thread.
        watch(getBus().toObservable(AttributeSelectEvent.class)
            .filter(e -> e.type == AttributeSelectEvent.EventType.VALUE_SELECTED)
            .observeOn(JavaFxScheduler.platform())
            .subscribe(event -> {
                // Selecting an attribute value replaces the SKU with the one read from the
                // database, and renames the line from that SKU's human description.
                if(event.value instanceof SkuAttributeValue) {
                    CheckItem oldItem = item.copy();

                    //  Перечитываем SKU из базы по id SKU выбранного значения атрибута

                    Sku newSku = SkuDao.getInstance().queryForId(((SkuAttributeValue) event.value).getSku().getId());
                    item.setSku(newSku);
                    item.setName(newSku.getHumanDescription());

                    refreshView(oldItem);
                } else {
                    refreshView(item);
                }

                if(event.value instanceof CashRegisterItemType) {
                    CheckItem oldItem = item.copy();
                    item.setItemType((CashRegisterItemType) event.value);
                    // Passing a copy taken before the update gives listeners the earlier type.
                    refreshView(oldItem);
                }

                // Same pattern as the goods type, applied to the settlement type.
                if(event.value instanceof CashRegisterSettlementsType) {
                    CheckItem oldItem = item.copy();
                    item.setSettlementsType((CashRegisterSettlementsType) event.value);
                    refreshView(oldItem);
                }
            }));
    }

    public void refreshView(CheckItem oldItem) {
        itemName.setText(item.getItem().getName());
        lblGoodsType.setText(item.getItemType().getTypeName());
        lblPaymentType.setText(item.getSettlementsType().getTypeName());

        // A new adapter is built on each refresh, so rows from the previous SKU never remain.
        SkuAttributeListAdapter adapter = new SkuAttributeListAdapter();
        List<SkuAttributeValue> values = SkuAttributeValuesDao.getInstance().forSku(item.getSku());
        adapter.clear();
        values.stream().map(i -> new ViewModel<>(3, new CheckItemSkuAttribute(item, i))).forEach(adapter::add);
        // The attribute heading is hidden when the current SKU has no attribute values.
        lblAttribute.setVisible(!adapter.items.isEmpty());

        attributes.setAdapter(adapter);
        attributes.notifyItemsChanged();

        if(oldItem != null) {
            getBus().post(PropertyEditEvent.REFRESH(item, oldItem));
        }

        // Posted after every refresh, including the first, so any open select dialog is closed
        // once a value is applied.
        getBus().post(AttributeSelectEvent.CLOSE_EVENT);
    }

    /**
     * Sends the current goods type along, so the selection dialog knows which value is current.
     */
    public void changeGoodsType(MouseEvent mouseEvent) {
        getBus().post(new AttributeSelectEvent(
                AttributeSelectEvent.EventType.OPEN_SELECT_DIALOG,
                item,
                item.getItemType()
        ));
    }

    public void changePaymentType(MouseEvent mouseEvent) {
        getBus().post(new AttributeSelectEvent(
                AttributeSelectEvent.EventType.OPEN_SELECT_DIALOG,
                item,
                item.getSettlementsType()
        ));
    }

    /**
     * Pairs the check line with one attribute value, so each list row knows which line its
     * selection applies to.
     */
    public static class CheckItemSkuAttribute{
        public CheckItem checkItem;
        public Serializable skuAttributeValue;

        public CheckItemSkuAttribute(CheckItem checkItem, Serializable skuAttributeValue) {
            this.checkItem = checkItem;
            this.skuAttributeValue = skuAttributeValue;
        }
    }

    /**
     * Posts the close request only; removing the editor is handled by whoever listens for
     * PropertyEditEvent.CLOSE.
     */
    public void closeEditor(ActionEvent actionEvent) {
        getBus().post(PropertyEditEvent.CLOSE());
    }
}
