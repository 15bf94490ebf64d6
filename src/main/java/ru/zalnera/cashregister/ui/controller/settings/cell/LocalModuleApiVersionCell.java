/*
 * Shows a local module API version by its title in the shared name-and-description layout.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleApiVersion;
import ru.zalnera.cashregister.ui.base.AbstractCell;

public class LocalModuleApiVersionCell extends AbstractCell<LocalModuleApiVersion> {

    public LocalModuleApiVersionCell() {
        super("fxml/cell/NameDescriptionModeCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Label lblDescription;

    @Override
    protected Node updateItem(final LocalModuleApiVersion item) {
        // Only the name label is written, and the title appears as stored, without upper-casing.
        // This cell does not set the description label.
        lblName.setText(item.title);
        return root;
    }
}
