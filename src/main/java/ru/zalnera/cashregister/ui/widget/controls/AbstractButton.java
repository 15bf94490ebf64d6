/*
 * Shared base for the custom buttons: it sets the button accessibility role and centered content,
 * applies style classes through the subclass hook setMainClass, and fires an ActionEvent only when
 * enabled.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import javafx.event.ActionEvent;
import javafx.scene.AccessibleRole;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContentDisplay;

abstract class AbstractButton extends ButtonBase {

    public AbstractButton() {
        setAccessibleRole(AccessibleRole.BUTTON);
        setContentDisplay(ContentDisplay.CENTER);
        setMainClass();
    }

    @Override
    public void fire() {
        if (!isDisabled()) {
            fireEvent(new ActionEvent());
        }
    }

    /**
     * Runs inside the base constructor, before any subclass field initializers.
     */
    protected abstract void setMainClass();
}
