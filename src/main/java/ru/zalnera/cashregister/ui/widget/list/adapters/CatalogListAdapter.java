/*
 * Turns each catalog entry into a list row fragment, choosing the layout by comparing the entry's
 * viewType with the CatalogViewType ids. UP and CATEGORY entries pass their Category under
 * "CATEGORY", while ITEM entries pass their Item under "ITEM" to the item row.
 */
package ru.zalnera.cashregister.ui.widget.list.adapters;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.widget.list.vm.CatalogViewType;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;

public class CatalogListAdapter extends Adapter<ViewModel> {

    @Override
    public Fragment onCreateViewModel(Pane parentPane, int position) {
        ViewModel viewModel = getItem(position);

        // viewType is a plain int matched against the enum ids, e.g. 2 picks the item row; the
        // data must be of the type cast for that branch.
        if (viewModel.viewType == CatalogViewType.UP.id) {
            return new Fragment(parentPane, "list_catalog_up")
                    .putExtras(new Bundle().putSerializable("CATEGORY", (Category)viewModel.data));

        } else if (viewModel.viewType == CatalogViewType.CATEGORY.id) {
            return new Fragment(parentPane, "list_catalog_category")
                    .putExtras(new Bundle().putSerializable("CATEGORY", (Category)viewModel.data));

        } else if (viewModel.viewType == CatalogViewType.ITEM.id) {

            return new Fragment(parentPane, "list_catalog_item")
                    .putExtras(new Bundle().putSerializable("ITEM", (Item)viewModel.data));
        }

        // A viewType other than 0, 1 or 2 falls through to here, so the caller receives null
        // instead of a fragment.
        return null;
    }
}
