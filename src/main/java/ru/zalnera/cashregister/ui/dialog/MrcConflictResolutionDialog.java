/*
 * Dialog fragment that extends Fragment directly rather than AbstractDialog, so it spells out the
 * full fxml/dialog/ layout path itself.
 */
package ru.zalnera.cashregister.ui.dialog;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Fragment;

public class MrcConflictResolutionDialog extends Fragment {

    public MrcConflictResolutionDialog(Pane parentPane) {
        super(parentPane, "fxml/dialog/MrcConflictResolutionDialog");
    }
}
