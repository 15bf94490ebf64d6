/*
 * Renders one selectable entry of a registration list. onCreate reads a RegistrationListItem from
 * the bundle under EXTRA_LIST_ITEM. onShow fills the title and description labels and attaches a
 * click handler to the root pane that posts a RegistrationListItemSelectEvent carrying that item,
 * and onDestroy releases the handler. onShow relies on onCreate having stored the item first.
 */
package ru.zalnera.cashregister.ui.controller.registration;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.RegistrationListItemSelectEvent;

public class RegistrationListItemController extends Controller {

    public static final String EXTRA_LIST_ITEM = "EXTRA_LIST_ITEM";

    @FXML
    private Pane root;
    @FXML
    Label titleView;
    @FXML
    Label descView;

    private OnClickListener onClickListener;
    private RegistrationListItem item;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        item = (RegistrationListItem) bundle.getSerializable(EXTRA_LIST_ITEM);
    }

    @Override
    public void onShow() {
        super.onShow();
        titleView.setText(item.title);

        // With no description, pinning all three heights to zero collapses the label so the entry
        // shows only its title.
        if (item.desc == null) {
            descView.setMinHeight(0f);
            descView.setPrefHeight(0f);
            descView.setMaxHeight(0f);
        } else {
            descView.setText(item.desc);
        }

        onClickListener = new OnClickListener(root, () -> getBus().post(new RegistrationListItemSelectEvent(item)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (onClickListener != null) {
            onClickListener.release();
        }
    }
}
