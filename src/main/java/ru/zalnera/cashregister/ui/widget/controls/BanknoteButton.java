/*
 * Defines a button control that emits an ActionEvent when fired, but only while enabled, and keeps
 * the inherited default skin lookup.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import javafx.event.ActionEvent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Skin;

public class BanknoteButton extends ButtonBase {

    @Override
    protected Skin<?> createDefaultSkin() {
        return super.createDefaultSkin();
    }

    @Override
    public void fire() {
        if (!isDisabled()) {
            fireEvent(new ActionEvent());
        }
    }
}
