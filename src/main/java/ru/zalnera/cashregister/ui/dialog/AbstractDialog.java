/*
 * Base for dialog fragments whose layouts sit under fxml/dialog/. For example,
 * "ConfirmActionDialog" becomes "fxml/dialog/ConfirmActionDialog".
 */
package ru.zalnera.cashregister.ui.dialog;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Fragment;

/**
 * Base dialog, some common stuff.
 */
public abstract class AbstractDialog extends Fragment {

    public AbstractDialog(Pane parentPane, String layoutXml) {
        super(parentPane, "fxml/dialog/" + layoutXml);
    }
}
