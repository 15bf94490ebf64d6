/*
 * Defines a circular arrow button whose direction is held in an object property and read by its
 * skin, with styling from its own user agent stylesheet.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Skin;

public class CircleButton extends AbstractButton {

    private final static String DEFAULT_STYLE_CLASS = "circle-button";

    protected void setMainClass() {
        getStyleClass().setAll("circle-button");
    }

    /**
     * Starts null, so the direction must be set before the skin is created, because the skin's
     * switch reads it at that point.
     */
    private final SimpleObjectProperty<Direction> directionProperty = new SimpleObjectProperty<>();

    @Override
    public String getUserAgentStylesheet() {
        return getClass().getResource("/css/controls/circle-button.css").toExternalForm();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CircleButtonSkin(this);
    }

    public Direction getDirectionProperty() {
        return directionProperty.get();
    }

    public void setDirectionProperty(Direction directionProperty) {
        this.directionProperty.set(directionProperty);
    }

    public ReadOnlyProperty<Direction> directionPropertyProperty() {
        return directionProperty;
    }

    /**
     * Each value selects one arrow style class in the skin, for example TOP selects up-arrow.
     */
    public enum Direction {
        TOP, BOTTOM, RIGHT, LEFT
    }
}
