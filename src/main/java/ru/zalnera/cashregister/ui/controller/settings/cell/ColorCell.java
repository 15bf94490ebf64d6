/*
 * Shows a color entry as its name beside a pane filled with the entry's paint.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;

import ru.zalnera.cashregister.commons.repo.local.model.Color;
import ru.zalnera.cashregister.ui.base.AbstractCell;

public class ColorCell extends AbstractCell<Color> {

    public ColorCell() {
        super("fxml/cell/ColorCell");
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblName;
    @FXML
    private Pane colorPane;

    @Override
    protected Node updateItem(final Color item) {
        lblName.setText(item.name);
        // Paint.valueOf parses the paint text as a color or gradient and throws
        // IllegalArgumentException if it cannot. The EMPTY corner radii and insets make the fill
        // cover the whole pane with square corners.
        colorPane.setBackground(new Background(new BackgroundFill(
                        Paint.valueOf(item.paint),
                        CornerRadii.EMPTY,
                        Insets.EMPTY
                )
        ));
        return root;
    }
}
