/*
 * Defines a corner menu button drawn as a quarter-circle wedge with an icon, whose look switches
 * between a user state and a back state. The control holds the back flag and supplies its
 * stylesheet and skin. The private skin builds the arc and icon once as the graphic, then swaps
 * their style classes whenever the flag changes, so CSS decides the colors and icons.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;
import javafx.scene.control.skin.LabeledSkinBase;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;

public class ArcMenuButton extends AbstractButton {

    /**
     * Defaults to false, so a new button shows the user icon until set.
     */
    private final BooleanProperty back = new SimpleBooleanProperty(false);

    public boolean isBack() {
        return back.get();
    }

    public BooleanProperty backProperty() {
        return back;
    }

    public void setBack(boolean back) {
        this.back.set(back);
    }

    protected void setMainClass() {
        getStyleClass().setAll("arc-menu-button");
    }

    @Override
    public String getUserAgentStylesheet() {
        return getClass().getResource("/css/controls/arc-menu-button.css").toExternalForm();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new MenuButtonSkin(this, new ButtonBehavior(this));
    }

    private class MenuButtonSkin extends LabeledSkinBase<ArcMenuButton> {
        private final Arc arc = new Arc();
        private final Pane icon = new Pane();

        private MenuButtonSkin(ArcMenuButton labeled, ButtonBehavior<ArcMenuButton> behavior) {
            super(labeled);
            init();
        }

        private void init() {
           // Clears the text so only the graphic fills the button.
           ArcMenuButton.this.setText(null);

            // Start 180 and length 90 sweep counterclockwise from 9 o'clock to 6 o'clock, and
            // ROUND closes the shape through the center; the result is the lower-left quarter of a
            // radius-71 circle whose 71x71 bounds place the center at the top-right corner, where
            // the anchors pin it.
            arc.setLength(90);
            arc.setRadiusX(71);
            arc.setRadiusY(71);
            arc.setStartAngle(180);
            arc.setType(ArcType.ROUND);
            AnchorPane.setRightAnchor(arc, 0.0);
            AnchorPane.setTopAnchor(arc, 0.0);

            icon.setPrefWidth(28);
            icon.setPrefHeight(28);
            AnchorPane.setTopAnchor(icon, 16.0);
            AnchorPane.setRightAnchor(icon, 16.0);

            initBack();

            ArcMenuButton.this.setGraphic(new AnchorPane(arc, icon));

            // Added after the first initBack call so that later toggles restyle the same arc and
            // icon nodes instead of building new ones.
            backProperty().addListener((observable, oldValue, newValue) -> initBack());
        }

        private void initBack() {
            arc.getStyleClass().setAll(getSkinnable().isBack() ? "arc-back" : "arc");
            icon.getStyleClass().setAll(getSkinnable().isBack() ? "back-icon" : "user-icon");
        }
    }
}
