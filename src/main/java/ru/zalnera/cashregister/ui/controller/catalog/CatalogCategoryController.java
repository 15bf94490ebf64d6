/*
 * Renders one catalog category as a tile showing its name and an abbreviation of it, and posts a
 * CategorySelectEvent for that category when the root is clicked. onDestroy calls release on the
 * click listener created in onCreate.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.domain.util.OnClickListener;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.CategorySelectEvent;
import ru.zalnera.cashregister.utils.PlainUtils;

public class CatalogCategoryController extends Controller {

    @FXML
    private Label lblDescription;
    @FXML
    private Label lblAbbr;
    @FXML
    private HBox root;

    private Category category;
    private OnClickListener onClickListener;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // Lets the tile grow vertically when its parent is a VBox.
        VBox.setVgrow(root, Priority.ALWAYS);
        category = (Category) bundle.getSerializable("CATEGORY");
        // Without a category the labels keep their layout defaults and no click listener is
        // created.
        if (category == null) return;

        String name = category.getName();
        // A null name leaves both labels untouched; the abbreviation label may be absent from the
        // layout, hence its own null check.
        if (name != null) {
            lblDescription.setText(category.getName());
            if (lblAbbr != null) {
                lblAbbr.setText(PlainUtils.getAbbreviation(name));
            }
        }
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
