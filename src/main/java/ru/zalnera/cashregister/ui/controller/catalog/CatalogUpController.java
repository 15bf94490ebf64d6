/*
 * Renders a tile for moving to another category level: clicking the root posts a
 * CategorySelectEvent with the category taken from the bundle. onDestroy calls release on the
 * click listener.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import javafx.fxml.FXML;
import javafx.scene.Node;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CategorySelectEvent;

public class CatalogUpController extends Controller {
    private Category category;

    @FXML
    private Node root;

    private OnClickListener onClickListener;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // Unlike the category tile, there is no null check here, so the listener is always created
        // and posts whatever the bundle held, including null.
        category = (Category) bundle.getSerializable("CATEGORY");

        onClickListener = new OnClickListener(
                root,
                () -> getBus().post(new CategorySelectEvent(category))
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
