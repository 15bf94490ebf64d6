/*
 * Keeps the rows of a check as fragments in a VBox, one per CheckItem, on top of the parallel
 * lists of fragments, nodes and models in ItemsManagerBase. Every add in this class goes to the
 * end of the list and collapses all existing rows first. Removing the first row expands the row
 * that becomes first. Each row's controller is cast to CheckListItemController, so every fragment
 * in this list must use such a controller.
 */
package ru.zalnera.cashregister.ui.controller.check;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.base.FragmentManager;
import ru.zalnera.cashregister.ui.controller.check.list_item.CheckListItemController;

public class CheckItemsManagerBase extends ItemsManagerBase<CheckItem> {
    /**
     * Passed to each row as the OPERATION_TYPE extra by add(CheckItem); the two-argument
     * constructor leaves it null.
     */
    private final OperationType checkOperationType;

    public CheckItemsManagerBase(FragmentManager fragmentManager, @NotNull VBox checkListView) {
        super(fragmentManager, checkListView);
        checkOperationType = null;
    }

    public CheckItemsManagerBase(FragmentManager fragmentManager, @NotNull VBox checkListView, @NotNull OperationType checkOperationType) {
        super(fragmentManager, checkListView);
        this.checkOperationType = checkOperationType;
    }

    @Override
    public void replace(int position, CheckItem newItem) {
        // With no rows nothing happens. Position 0 is refreshed in place. Any other position is
        // re-added at the end and the old row is removed, so that item moves to the bottom of the
        // list.
        if (!getFragments().isEmpty()) {
            if (position == 0) {
                ((CheckListItemController) getFragments().get(0).getController()).refresh(newItem);
            } else {
                add(newItem);
                // The old row is removed after add(newItem), which appends to the end, so its
                // index is unchanged at position.
                remove(position);
            }
        }
    }

    @Override
    public void add(CheckItem item) {
        collapseAll();

        // Packaged SKUs get the list_check_packaged_item layout and all others get
        // list_check_int_item; each row is wrapped in a fresh StackPane.
        super.addToEnd(item, new StackPane(),
                item.getSku().isPackaged() ? "list_check_packaged_item" : "list_check_int_item",
                new Bundle()
                        .putSerializable("EXTRA_CHECK_ITEM", item)
                        .putString("OPERATION_TYPE", checkOperationType.name()));
    }

    @Override
    public void add(CheckItem item, Pane parentPane, String layoutXml, Bundle bundle) {
        collapseAll();

        super.addToEnd(item, parentPane, layoutXml, bundle);
    }

    @Override
    public void update(int position, CheckItem item) {
        // The base class only swaps the model, so the visible row is refreshed here; position must
        // already have a fragment.
        super.update(position, item);

        ((CheckListItemController) getFragments().get(position).getController()).refresh(item);
    }

    @Override
    public void remove(int position) {
        super.remove(position);

        if (position == 0 && getFragments().size() > 0) {
            ((CheckListItemController) getFragments().get(0).getController()).expand();
        }
    }

    public void collapseAll() {
        for (Fragment fragment : getFragments()) {
            ((CheckListItemController) fragment.getController()).collapse();
        }
    }
}
