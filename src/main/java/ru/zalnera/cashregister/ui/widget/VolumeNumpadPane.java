/*
 * Numpad widget variant that overrides inflate to load the widget_volume_numpad view.
 */
package ru.zalnera.cashregister.ui.widget;

import javafx.fxml.FXMLLoader;

import ru.zalnera.cashregister.domain.util.ViewUtils;
import ru.zalnera.cashregister.ui.widget.controls.NumpadPane;

public class VolumeNumpadPane extends NumpadPane {

    @Override
    protected FXMLLoader inflate() {
        return ViewUtils.inflate("widget_volume_numpad");
    }
}
