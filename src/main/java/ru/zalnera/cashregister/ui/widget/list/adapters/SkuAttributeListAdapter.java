/*
 * Builds the row fragment for one SKU attribute value: it casts the ViewModel data at the position
 * to ItemPropertiesController.CheckItemSkuAttribute and passes its SKU attribute value and check
 * item to "list_sku_attribute_value".
 */
package ru.zalnera.cashregister.ui.widget.list.adapters;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.catalog.ItemPropertiesController;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;

public class SkuAttributeListAdapter extends Adapter<ViewModel> {

    @Override
    public Fragment onCreateViewModel(Pane parentPane,  int position) {
        ViewModel viewModel = getItem(position);

        // Same bundle as the attribute-value adapter but without MENU_STATE, so viewType is
        // ignored here.
        return new Fragment(parentPane, "list_sku_attribute_value").putExtras(
                new Bundle()
                        .putSerializable("SKU", ((ItemPropertiesController.CheckItemSkuAttribute)viewModel.data).skuAttributeValue)
                        .putSerializable("ITEM", ((ItemPropertiesController.CheckItemSkuAttribute)viewModel.data).checkItem)
        );
    }
}
