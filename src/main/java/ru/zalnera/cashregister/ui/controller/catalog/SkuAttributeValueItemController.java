/*
 * Shows one attribute of an SKU as a row with the attribute name and its value. Clicking the row
 * posts an AttributeSelectEvent that asks for the select dialog to open for this attribute value
 * and its check item. onDestroy releases the click listener, which exists only when the bundle
 * carried an attribute value.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.AttributeSelectEvent;

public class SkuAttributeValueItemController extends Controller {
    @FXML
    private Label lblDescription;
    @FXML
    private Label lblValue;

    @FXML
    private Pane root;
    private OnClickListener onClickListener;

    private SkuAttributeValue item;
    private CheckItem checkItem;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // The check item may be absent; it is only passed along in the event.
        checkItem = (CheckItem) bundle.getSerializable("ITEM");
        item = (SkuAttributeValue) bundle.getSerializable("SKU");
        // Without an attribute value no labels are filled and no listener is created, which is why
        // onDestroy checks for null.
        if (item == null) {
            return;
        }
        // A chosen predefined value takes priority; otherwise the free-form attribute value is
        // shown.
        final String text = item.getAttributePossibleValue() != null ? item.getAttributePossibleValue().getValue() : item.getAttributeValue();
        lblDescription.setText(item.getAttribute().getName());
        lblValue.setText(text);
        onClickListener = new OnClickListener(
                root,
                () -> getBus().post(new AttributeSelectEvent(AttributeSelectEvent.EventType.OPEN_SELECT_DIALOG, checkItem, item))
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
