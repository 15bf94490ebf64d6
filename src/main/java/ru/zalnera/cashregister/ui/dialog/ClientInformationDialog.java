/*
 * Dialog fragment that loads the ClientInformationDialog layout, tied to the given parent pane.
 */
package ru.zalnera.cashregister.ui.dialog;

import javafx.scene.layout.Pane;

public class ClientInformationDialog extends AbstractDialog {

    public ClientInformationDialog(Pane parentPane) {
        super(parentPane, "ClientInformationDialog");
    }
}
