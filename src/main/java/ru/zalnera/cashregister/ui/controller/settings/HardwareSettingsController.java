/*
 * Holds three FXML-injected settings fields and, on creation, only runs the base controller's
 * setup, so it neither fills these fields nor reacts to their input.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import javafx.fxml.FXML;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.widget.controls.textFields.SettingsTextField;

public class HardwareSettingsController extends Controller {

    @FXML
    private SettingsTextField tfKkm;

    @FXML
    private SettingsTextField tfScanner;

    @FXML
    private SettingsTextField tfPinPad;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
    }
}
