/*
 * Shows an SKU details option by its label text, unchanged, in the SkuDetailsCell layout.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.domain.util.SkuDetailsUtil;
import ru.zalnera.cashregister.ui.base.AbstractCell;

public class SkuDetailsCell extends AbstractCell<SkuDetailsUtil.Option> {

    public SkuDetailsCell() {
        super("fxml/cell/SkuDetailsCell");
    }

    @FXML
    private StackPane root;

    @FXML
    private Label lblSkuDetailsOption;

    @Override
    protected Node updateItem(final SkuDetailsUtil.Option skuDetailsMode) {
        // Unlike the mode cells, this cell does not upper-case the text; whatever getLabel returns
        // is shown as it is.
        lblSkuDetailsOption.setText(skuDetailsMode.getLabel());
        return root;
    }

}
