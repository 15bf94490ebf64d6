/*
 * Renders one selectable attribute value as a clickable tile. It reads the check item, the value
 * and a menu-state flag from the bundle, and shows a text chosen by the value's concrete type.
 * Clicking the root pane posts a VALUE_SELECTED AttributeSelectEvent that carries both the check
 * item and the value. onDestroy calls release on the click listener that onCreate created.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import java.io.Serializable;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.AttributePossibleValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterItemType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterSettlementsType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.AttributeSelectEvent;

public class AttributeItemController extends Controller {

    @FXML
    private Label lblValue;
    @FXML
    private HBox container;
    @FXML
    private Pane root;

    private OnClickListener onClickListener;
    private CheckItem checkItem;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // The check item is read before the null check on the value, so the field is set even when
        // no value is given; with a null value the label stays empty, no listener is created, and
        // the null check in onDestroy then skips release.
        checkItem = (CheckItem) bundle.getSerializable("ITEM");
        Serializable sku = bundle.getSerializable("SKU");
        boolean menuState = bundle.getBoolean("MENU_STATE");
        if (sku == null) return;

        // The menu state only changes the background colour; the text and click behaviour are the
        // same either way.
        if (menuState) {
            container.setStyle("-fx-background-color: lightgray !important");
        }

        // The type checks run in sequence, and a value of any other type leaves an empty label. A
        // SkuAttributeValue shows its linked possible value's text when it has one, and otherwise
        // its own attribute value string.
        String brand = "";
        if (sku instanceof AttributePossibleValue) {
            brand = ((AttributePossibleValue) sku).getValue();
        }
        if (sku instanceof SkuAttributeValue) {
            SkuAttributeValue value = (SkuAttributeValue) sku;
            brand = value.getAttributePossibleValue() != null ? value.getAttributePossibleValue().getValue() : value.getAttributeValue();
        }
        if (sku instanceof CashRegisterItemType) {
            brand = ((CashRegisterItemType)sku).getTypeName();
        }
        if (sku instanceof CashRegisterSettlementsType) {
            brand = ((CashRegisterSettlementsType)sku).getTypeName();
        }
        lblValue.setText(brand);
        // The lambda captures the local value, so each click posts the object this tile was
        // created with.
        onClickListener = new OnClickListener(
                root,
                () -> getBus().post(new AttributeSelectEvent(
                        AttributeSelectEvent.EventType.VALUE_SELECTED,
                        checkItem,
                        sku))
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onClickListener != null) {
            onClickListener.release();
        }
    }
}
