/*
 * Renders a banknote as its nominal and its icon, and turns vertical drags on the cell into scroll
 * events for the surrounding list.
 */
package ru.zalnera.cashregister.ui.controller.settings.cell;

import javafx.event.EventTarget;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.commons.repo.local.model.Banknote;
import ru.zalnera.cashregister.ui.base.AbstractCell;
import ru.zalnera.cashregister.ui.event.ListViewScrollEvent;

public class BanknoteCell extends AbstractCell<Banknote> {

    /**
     * Scene Y of the last press or drag event; each drag measures its step from here and then
     * moves this value forward.
     */
    private double lastYposition = 0d;

    public BanknoteCell() {
        super("fxml/cell/BanknoteCell");
        setOnMousePressed(event -> lastYposition = event.getSceneY());

        // Dragging over the cell scrolls the surrounding list vertically
        setOnMouseDragged(event -> {
            final double newYposition = event.getSceneY();
            final double diff = newYposition - lastYposition;
            lastYposition = newYposition;

            final ListViewScrollEvent cse = new ListViewScrollEvent();
            // The step is cast to int, which truncates toward zero. For example, a press at 100
            // followed by a drag to 112.7 scrolls by 12, and the next drag measures from 112.7.
            cse.fireVerticalScroll((int) diff, this, (EventTarget) event.getSource());
        });
    }

    @FXML
    private StackPane root;
    @FXML
    private Label lblNominal;
    @FXML
    private ImageView ivIcon;

    @Override
    protected Node updateItem(final Banknote item) {
        lblNominal.setText(Integer.toString(item.getNominal()));
        // A new Image is built from the item's path on every update.
        ivIcon.setImage(new Image(item.getFxPath()));
        return root;
    }
}
