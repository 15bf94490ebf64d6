/*
 * Wraps the CounterpartyRemote held by the ViewModel at a position into a "grid_property_item"
 * fragment, passed under the "ITEM" key.
 */
package ru.zalnera.cashregister.ui.widget.list.adapters;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.commons.repo.remote.response.model.CounterpartyRemote;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.widget.list.vm.ViewModel;

public class CounterpartysListAdapter extends Adapter<ViewModel> {

    @Override
    public Fragment onCreateViewModel(Pane parentPane, int position) {
        ViewModel viewModel = getItem(position);

        // The data must be a CounterpartyRemote, otherwise the cast throws ClassCastException
        // before any fragment is built.
        Bundle data = new Bundle()
                .putSerializable("ITEM", (CounterpartyRemote) viewModel.data);

        return new Fragment(parentPane, "grid_property_item")
                .putExtras(data);
    }
}
