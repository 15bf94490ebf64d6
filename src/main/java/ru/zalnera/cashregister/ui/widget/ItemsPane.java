/*
 * Tile pane that gives every child the same size and stretches the cells as the pane's width
 * changes. Min and max sizes are read from the first child and copied onto each child that is
 * added. On each width change, relocateCheck picks a new preferred cell width and pushes it to all
 * children. Children must be Pane instances, or the casts fail. The 16-pixel gap is used between
 * tiles and, twice, as the margin taken off the width.
 */
package ru.zalnera.cashregister.ui.widget;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.TilePane;

public class ItemsPane extends TilePane {

    private final double gap = 16.0;

    private final ChangeListener<Number> widthChangeListener = (observable, oldValue, newValue) -> relocateCheck(newValue.doubleValue());

    /**
     * Zero until a child has been seen. cellPrefW also stays zero until the first width change, so
     * children added before that get a preferred width of 0.
     */
    private double cellMinW;

    private double cellMinH;

    private double cellMaxW;

    private double cellMaxH;

    private double cellPrefW;

    public ItemsPane() {
        super();

        getChildren().addListener((ListChangeListener<Node>) c -> {
            // Runs before the added children are sized, so the first child's own sizes are
            // captured first and then applied to it too. Sizes are read again while cellMinW is
            // not positive.
            if (!getChildren().isEmpty() && cellMinW <= 0) {
                itemInit((Pane) getChildren().get(0));
            }
            while (c.next()) {
                if (c.wasAdded()) {
                    c.getAddedSubList().forEach(n -> setItemSizes((Pane) n));
                }
            }
        });

        widthProperty().addListener(widthChangeListener);

        heightProperty().addListener((observable, oldValue, newValue) -> {});

        this.setHgap(gap);
        this.setVgap(gap);

    }

    private void relocateCheck(double newWidth) {

        // Counts how many minimum-width cells, each with its gap, fit in the width left after two
        // outer gaps.
        double maxItemsPerRow = (newWidth - 2 * gap) / (cellMinW + gap);
        int items = (int) maxItemsPerRow;
        double remainder = maxItemsPerRow % items;
        double resultWidth = cellMinW + gap;
        short step = 4;

        // Widens the cell in steps of 4 until the count per row would drop, then steps back. For
        // example, with width 560 and min width 84, 528/100 gives 5 per row; 104 still gives 5,
        // but 108 gives 4, so resultWidth ends at 104 and cells become 88 wide, as long as the max
        // width allows.
        for (; resultWidth <= cellMaxW + gap; resultWidth = resultWidth + step) {
            double tempItemsPerRow = (newWidth - 2 * gap)
                    / resultWidth;
            if ((int) tempItemsPerRow < items) {
                resultWidth = resultWidth - step;
                break;
            }
            double tempRemainder = tempItemsPerRow % (int) tempItemsPerRow;
            if (tempRemainder < remainder) {
                remainder = tempRemainder;
            }

        }
        double cellWidth = resultWidth - gap;
        // Children are only updated when the width really changes, which avoids pushing the same
        // value to every child on each resize.
        if (cellWidth != cellPrefW) {
            cellPrefW = cellWidth;
            for (Node n : getChildren()) {
                ((Pane) n).setPrefWidth(cellWidth);
            }
        }

    }

    private void itemInit(Pane item) {
        this.cellMinW = item.getMinWidth();
        this.cellMinH = item.getMinHeight();
        this.cellMaxW = item.getMaxWidth();
        this.cellMaxH = item.getMaxHeight();
    }

    private void setItemSizes(Pane item) {
        item.setMaxHeight(cellMaxH);
        item.setMaxWidth(cellMaxW);
        item.setMinHeight(cellMinH);
        item.setMinWidth(cellMinW);
        item.setPrefWidth(cellPrefW);
    }

    @Override
    public ObservableList<Node> getChildren() {
        return super.getChildren();
    }

}
