/*
 * Skin for CustomTextField that wraps each non-null side node in its own StackPane, aligned and
 * styled for its side, and arranges those panes around the standard text-field layout. A change to
 * any of the four side properties rebuilds only that side's pane and refreshes pseudo-classes that
 * stylesheets can match. Focus changes are registered but have no effect. layoutChildren reserves
 * full-width top and bottom strips and puts left and right columns beside the text area. The
 * preferred size adds those strips and columns to the base text-field size.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import javafx.scene.control.skin.TextFieldSkin;

import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class CustomTextFieldSkin extends TextFieldSkin {

    /**
     * updateChildren sets these on the control: one per side, plus one for having none.
     */
    private final static PseudoClass HAS_NO_SIDE_NODE = PseudoClass.getPseudoClass("no-side-nodes");
    private final static PseudoClass HAS_LEFT_NODE = PseudoClass.getPseudoClass("left-node-visible");
    private final static PseudoClass HAS_RIGHT_NODE = PseudoClass.getPseudoClass("right-node-visible");
    private final static PseudoClass HAS_TOP_NODE = PseudoClass.getPseudoClass("top-node-visible");
    private final static PseudoClass HAS_BOTTOM_NODE = PseudoClass.getPseudoClass("bottom-node-visible");

    private final CustomTextField control;
    /**
     * The side nodes last read from the control; updateChildren tests these, while layout uses the
     * wrapper panes.
     */
    private Node left;
    private StackPane leftPane;
    private Node right;
    private StackPane rightPane;
    private Node top;
    private StackPane topPane;
    private Node bottom;
    private StackPane bottomPane;

    public CustomTextFieldSkin(CustomTextField control) {
        super(control);
        this.control = control;

        // Each initSide appends its pane after the base skin's children, so side panes paint above
        // the text where they overlap.
        initSide(Side.RIGHT);
        initSide(Side.LEFT);
        initSide(Side.TOP);
        initSide(Side.BOTTOM);

        updateChildren();

        registerChangeListener(control.leftProperty(), o -> handleControlPropertyChanged(Side.LEFT.style));
        registerChangeListener(control.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
        registerChangeListener(control.rightProperty(), o -> handleControlPropertyChanged(Side.RIGHT.style));
        registerChangeListener(control.topProperty(), o -> handleControlPropertyChanged(Side.TOP.style));
        registerChangeListener(control.bottomProperty(), o -> handleControlPropertyChanged(Side.BOTTOM.style));
    }

    private void handleControlPropertyChanged(String propertyName) {
        // Any key that is not a side, such as "FOCUSED", maps to null and is left alone.
        Side s = Side.fromStyle(propertyName);

        if (s == null) {
            return;
        }

        // Rebuilds the side's pane from scratch instead of swapping its content, then refreshes
        // the pseudo-classes.
        initSide(s);
        updateChildren();
    }

    /**
     * Wraps the node in a new pane aligned by the side's Pos and tagged with the side's style
     * class. Appends it to the skin's children and stores it in the field for that side.
     */
    private void sideWorks(Side side, Node sideNode) {
        StackPane pane = new StackPane(sideNode);
        pane.setAlignment(side.pos);
        pane.getStyleClass().add(side.style);
        getChildren().add(pane);
        switch (side) {
            case RIGHT:
                rightPane = pane;
                break;
            case LEFT:
                leftPane = pane;
                break;
            case TOP:
                topPane = pane;
                break;
            case BOTTOM:
                bottomPane = pane;
                break;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Re-reads the side node from the control, drops the previous wrapper from the children and
     * clears its field. It creates a new wrapper only for a non-null node, so a null side leaves
     * no pane and layout sizes it as 0.
     */
    private void initSide(Side side) {

        Node sideNode;
        StackPane pane;

        switch (side) {
            case RIGHT:
                sideNode = this.right = control.getRight();
                pane = rightPane;
                rightPane = null;
                break;
            case LEFT:
                sideNode = this.left = control.getLeft();
                pane = leftPane;
                leftPane = null;
                break;
            case TOP:
                sideNode = this.top = control.getTop();
                pane = topPane;
                topPane = null;
                break;
            case BOTTOM:
                sideNode = this.bottom = control.getBottom();
                pane = bottomPane;
                bottomPane = null;
                break;
            default:
                throw new RuntimeException();
        }

        // On the first call for a side, pane is still null.
        getChildren().remove(pane);

        if (sideNode == null) {
            return;
        }

        sideWorks(side, sideNode);

    }

    private void updateChildren() {
        control.pseudoClassStateChanged(HAS_LEFT_NODE, left != null);
        // Bottom is not part of this test, so a field with only a bottom node still matches
        // no-side-nodes.
        control.pseudoClassStateChanged(HAS_NO_SIDE_NODE, left == null && right == null && top == null);
        control.pseudoClassStateChanged(HAS_RIGHT_NODE, right != null);
        control.pseudoClassStateChanged(HAS_TOP_NODE, top != null);
        control.pseudoClassStateChanged(HAS_BOTTOM_NODE, bottom != null);
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // x, y, w and h describe the content area inside the insets; adding the insets back lets
        // the side panes span the whole control.
        double fullWidth = w + snappedRightInset() + snappedLeftInset();
        double fullHeight = h + snappedTopInset() + snappedBottomInset();

        double topHeight = computeHeight(topPane, w);
        double bottomHeight = computeHeight(bottomPane, w);

        // The text area gets the height left after the top and bottom strips, and the side columns
        // are sized for that height.
        double tfHeight = fullHeight - topHeight - bottomHeight;

        double rightWidth = computeWidth(rightPane, tfHeight);
        double leftWidth = computeWidth(leftPane, tfHeight);

        double tfPosX, tfPosY, tfWidth, tfHeigth;

        // Example: a 300 by 80 control with zero insets, a 20 px top, no bottom, a 40 px right and
        // no left gives a text area at x 0, y 20, 260 wide and 60 high, with the right pane at x
        // 260.
        tfPosX = snapPosition(x) + leftWidth;
        tfPosY = topHeight;
        tfWidth = fullWidth - rightWidth - leftWidth;
        tfHeigth = tfHeight;

        boolean hasTop = topPane != null;

        // With a top pane, the base layout gets a box that starts 25 higher and is 50 taller; in
        // the example above it receives y −5 and height 110.
        super.layoutChildren(
                tfPosX,
                hasTop ? tfPosY - 25 : tfPosY,
                tfWidth,
                hasTop ? tfHeigth + 50 : tfHeigth
        );

        if (hasTop) {
            // The top and bottom strips span the full width from x 0, without offsetting for the
            // left inset.
            topPane.resizeRelocate(0, 0, fullWidth, topHeight);
        }

        if (bottomPane != null) {
            bottomPane.resizeRelocate(0, fullHeight - bottomHeight, fullWidth, bottomHeight);
        }

        if (leftPane != null) {
            leftPane.resizeRelocate(0, topHeight, leftWidth, tfHeight);
        }

        if (rightPane != null) {
            rightPane.resizeRelocate(tfPosX + tfWidth,
                    topHeight,
                    rightWidth,
                    tfHeight);
        }
    }

    /**
     * A missing pane contributes 0; the sizes are snapped to pixel boundaries.
     */
    private double computeHeight(Pane pane, double w) {
        return pane == null ? 0 : snapSize(pane.prefHeight(w));
    }

    private double computeWidth(Pane pane, double h) {
        return pane == null ? 0 : snapSize(pane.prefWidth(h));
    }

    @Override
    protected double computePrefWidth(double h, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Adds the side columns to the base width; top and bottom panes do not widen it.
        return super.computePrefWidth(h, topInset, rightInset, bottomInset, leftInset)
                + computeWidth(rightPane, h)
                + computeWidth(leftPane, h);
    }

    /**
     * Minimum width equals preferred width, so layouts that respect minimum sizes do not shrink
     * the control below it.
     */
    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    /**
     * The same rule applies to height: minimum height is the preferred height, including the top
     * and bottom strips.
     */
    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset)
                + computeHeight(topPane, width)
                + computeHeight(bottomPane, width);
    }

    /**
     * Each side's style string is both the CSS class of its wrapper and the key that
     * handleControlPropertyChanged looks up with fromStyle.
     */
    private enum Side {

        TOP("top-pane", Pos.TOP_LEFT),
        LEFT("left-pane", Pos.CENTER_LEFT),
        RIGHT("right-pane", Pos.CENTER_RIGHT),
        BOTTOM("bottom-pane", Pos.BOTTOM_LEFT);

        private final String style;
        private final Pos pos;

        Side(String style, Pos pos) {
            this.style = style;
            this.pos = pos;
        }

        /**
         * Searches the four sides in turn and returns null when none matches.
         */
        private static Side fromStyle(String style) {

            for (Side s : values()) {

                if (s.style.equals(style)) {

                    return s;
                }

            }

            return null;

        }

    }

}
