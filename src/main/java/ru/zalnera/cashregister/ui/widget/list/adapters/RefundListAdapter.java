/*
 * Unlike the ViewModel-based adapters, items here are Document objects themselves, passed directly
 * under "DOCUMENT" to the refund check row fragment, whose layout name carries a folder prefix.
 */
package ru.zalnera.cashregister.ui.widget.list.adapters;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;

public class RefundListAdapter extends Adapter<Document> {

    @Override
    public Fragment onCreateViewModel(Pane parentPane, int position) {
        return new Fragment(parentPane, "fxml/refund/list_refund_check_item")
                .putExtras(new Bundle().putSerializable("DOCUMENT", getItem(position)));
    }
}
