/*
 * Defines a navigation button that shows either a home icon or a text description, plus a flag
 * marking the last item. The constructor fixes these values and adds the stylesheet, and the skin
 * reads them when it builds the graphic.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Skin;

public class NavigationButton extends AbstractButton {

    private static final String DEFAULT_STYLE_CLASS = "navigation-button";

    private final BooleanProperty home = new SimpleBooleanProperty(false);
    private final BooleanProperty last = new SimpleBooleanProperty(false);
    private final StringProperty description = new SimpleStringProperty();

    /**
     * A null description marks the home button; in that case the description property stays null.
     */
    public NavigationButton(String description, boolean last) {
        this.setText(null);

        if (description == null) {
            home.set(true);
        } else {
            this.description.set(description);
            home.set(false);
        }

        this.last.set(last);
        // Added to the control's own stylesheets, unlike the sibling controls, which return a user
        // agent stylesheet.
        this.getStylesheets().add(getClass().getResource("/css/controls/navigation-button.css").toExternalForm());
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new NavigationButtonSkin(this);
    }

    public boolean isHome() {
        return home.get();
    }

    public BooleanProperty homeProperty() {
        return home;
    }

    public boolean isLast() {
        return last.get();
    }

    public BooleanProperty lastProperty() {
        return last;
    }

    public String getDescription() {
        return description.get();
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    protected void setMainClass() {
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }
}
