/*
 * Turns each catalog entry into a grid tile fragment, choosing the layout by comparing the entry's
 * viewType with the CatalogViewType ids. UP and CATEGORY entries pass their Category under
 * "CATEGORY", while ITEM entries pass their Item under "ITEM" to the no-image tile.
 */
package ru.zalnera.cashregister.ui.widget.list.adapters;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.widget.list.vm.CatalogViewType;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;

public class CatalogGridAdapter extends Adapter<ViewModel> {

    @Override
    public Fragment onCreateViewModel(Pane parentPane, int position) {
        ViewModel viewModel = getItem(position);

        // viewType is a plain int matched against the enum ids, e.g. 0 picks the "up" tile and 1
        // the category tile; the data must be of the type cast for that branch.
        if (viewModel.viewType == CatalogViewType.UP.id) {
            return new Fragment(parentPane, "grid_catalog_up")
                    .putExtras(new Bundle().putSerializable("CATEGORY", (Category)viewModel.data));

        } else if (viewModel.viewType == CatalogViewType.CATEGORY.id) {
            return new Fragment(parentPane, "grid_catalog_category")
                    .putExtras(new Bundle().putSerializable("CATEGORY", (Category)viewModel.data));

        } else if (viewModel.viewType == CatalogViewType.ITEM.id) {

            return new Fragment(parentPane, "grid_catalog_item_no_image")
                    .putExtras(new Bundle().putSerializable("ITEM", (Item)viewModel.data));
        }

        // A viewType other than 0, 1 or 2 falls through to here, so the caller receives null
        // instead of a fragment.
        return null;
    }
}
