/*
 * Builds the navigation button's graphic from its home, description and last flags. The flags are
 * read once, at construction, so later property changes do not rebuild it. The content goes into a
 * styled stack pane, and buttons that are not last put that pane in a column above a tail pane.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;
import javafx.scene.control.skin.LabeledSkinBase;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class NavigationButtonSkin extends LabeledSkinBase<NavigationButton> {

    private final StackPane container = new StackPane();

    public NavigationButtonSkin(NavigationButton button) {
        super(button);
        new ButtonBehavior<>(button);
        initialize();
    }

    private void initialize() {

        if (getSkinnable().isHome()) {
            Pane home = new Pane();
            home.getStyleClass().setAll("home");
            container.getChildren().add(home);
        } else {
            Label description = new Label(getSkinnable().getDescription());
            description.getStyleClass().setAll("text");
            container.getChildren().add(description);
        }

        // Last buttons use the container directly with the container-last class; the others place
        // it above a top-centered tail in a box-styled VBox, and both parts may grow vertically.
        if (getSkinnable().isLast()) {
            container.getStyleClass().setAll("container-last");
            getSkinnable().setGraphic(container);
        } else {
            container.getStyleClass().setAll("container");

            Pane tail = new Pane();
            tail.getStyleClass().setAll("tail");
            StackPane sp = new StackPane(tail);
            sp.setAlignment(Pos.TOP_CENTER);

            VBox column = new VBox(container, sp);
            VBox.setVgrow(container, Priority.SOMETIMES);
            VBox.setVgrow(sp, Priority.SOMETIMES);
            column.getStyleClass().setAll("box");
            getSkinnable().setGraphic(column);
        }


    }
}
