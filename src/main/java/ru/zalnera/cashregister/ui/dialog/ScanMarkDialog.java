/*
 * Extends Fragment directly rather than AbstractDialog, passing the full ScanMarkDialog layout
 * path.
 */
package ru.zalnera.cashregister.ui.dialog;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Fragment;

public class ScanMarkDialog extends Fragment {

    public ScanMarkDialog(Pane parentPane) {
        super(parentPane, "fxml/dialog/ScanMarkDialog");
    }
}
