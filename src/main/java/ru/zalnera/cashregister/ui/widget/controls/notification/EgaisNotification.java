/*
 * Notification that stays up until it is closed, since its show time is 0, with its own header and
 * body style classes. Its body is a row holding a barcode icon pane and the prompt label, 32 px
 * apart; it fades in over 200 ms, out over 150 ms and collapses over 150 ms.
 */
package ru.zalnera.cashregister.ui.widget.controls.notification;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class EgaisNotification extends Notification {

    public EgaisNotification() {
        super("АКЦИЗНАЯ МАРКА", 0, 200, 150, 150);
    }

    @Override
    protected String getHeaderStyleClass() {
        return "egais-header";
    }

    @Override
    protected String getBodyStyleClass() {
        return "egais-body";
    }

    @Override
    protected Node createBody() {
        HBox hboxContainer = new HBox();
        hboxContainer.setSpacing(32);

        Pane barcodeIcon = new Pane();
        barcodeIcon.getStyleClass().add("barcode-icon");

        // Sets the default prompt while the base constructor builds the body; a later setBodyText
        // call replaces it.
        body.setText("Для продолжения работы отсканируйте акцизную марку");

        hboxContainer.getChildren().addAll(barcodeIcon, body);
        return hboxContainer;
    }

    @Override
    public Notification setBodyText(String text) {
        return super.setBodyText(text);
    }
}
