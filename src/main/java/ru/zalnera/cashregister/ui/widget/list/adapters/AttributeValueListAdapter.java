/*
 * Builds the row fragment for one attribute-value entry: it reads the ViewModel at the given
 * position, casts its data to ItemPropertiesController.CheckItemSkuAttribute, and hands that
 * object's SKU attribute value and check item to a "list_attribute_item" fragment.
 */
package ru.zalnera.cashregister.ui.widget.list.adapters;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.catalog.ItemPropertiesController;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;

public class AttributeValueListAdapter extends Adapter<ViewModel> {

    @Override
    public Fragment onCreateViewModel(Pane parentPane,  int position) {
        ViewModel viewModel = getItem(position);

        // MENU_STATE is true only when viewType equals 1, so any other type gives false; data of
        // any type other than CheckItemSkuAttribute makes the cast throw ClassCastException.
        return new Fragment(parentPane, "list_attribute_item").putExtras(
                new Bundle()
                        .putBoolean("MENU_STATE", viewModel.viewType == 1)
                        .putSerializable("SKU", ((ItemPropertiesController.CheckItemSkuAttribute)viewModel.data).skuAttributeValue)
                        .putSerializable("ITEM", ((ItemPropertiesController.CheckItemSkuAttribute)viewModel.data).checkItem)
        );
    }
}
