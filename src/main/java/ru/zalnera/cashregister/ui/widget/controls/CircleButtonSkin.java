/*
 * Draws a round arrow button as three panes stacked and centered in one StackPane: a big circle, a
 * little circle and an arrow. That pane becomes the button's graphic. Shapes and colors come from
 * CSS classes, and the arrow class is picked from the button's direction when the skin is built.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;
import javafx.scene.control.skin.LabeledSkinBase;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class CircleButtonSkin extends LabeledSkinBase<CircleButton> {

    public CircleButtonSkin(CircleButton labeled) {
        super(labeled);
        new ButtonBehavior<>(labeled);
        initialize();
    }

    private void initialize() {
        Pane bigCircle = new Pane();
        bigCircle.getStyleClass().setAll("big-circle");

        Pane littleCircle = new Pane();
        littleCircle.getStyleClass().setAll("little-circle");

        Pane arrow = new Pane();
        String style;
        // The direction is read only here, so changing it after the skin exists leaves the arrow's
        // style class unchanged.
        switch (getSkinnable().getDirectionProperty()) {
            case TOP:
                style = "up-arrow";
                break;
            case BOTTOM:
                style = "down-arrow";
                break;
            case LEFT:
                style = "left-arrow";
                break;
            case RIGHT:
                style = "right-arrow";
                break;
            default:
                style = "";
        }
        arrow.getStyleClass().setAll(style);

        // Centered content display keeps the stacked graphic in the middle of the button.
        getSkinnable().setContentDisplay(ContentDisplay.CENTER);

        StackPane container = new StackPane();
        container.setAlignment(Pos.CENTER);
        container.getChildren().addAll(bigCircle, littleCircle, arrow);

        getSkinnable().setGraphic(container);
    }
}
