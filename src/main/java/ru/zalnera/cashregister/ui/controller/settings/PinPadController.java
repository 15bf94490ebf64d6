/*
 * Shows the current pinpad type and slip-count settings as two fields and keeps them in step with
 * the chooser screens through the bus. onCreate seeds both fields from preferences. Focusing a
 * field posts its current text under "typeOfPinPad" or "printTwoCheck", and bus events under the
 * same keys write the chosen name back into the fields. The slip-count field is visible only while
 * a pinpad is configured.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.sources.Change;

import javafx.fxml.FXML;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.widget.controls.textFields.SettingsTextField;

public class PinPadController extends Controller {

    @FXML
    private SettingsTextField tfPinPadType;

    @FXML
    private SettingsTextField tfTwoCheck;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // Converts the stored boolean into a display name of PinPadCheckModeController.Mode, e.g.
        // true gives TWO's name.
        tfTwoCheck.setText(PreferencesHelperProvider.get().isPrintSecondSlipEnabled() ? PinPadCheckModeController.Mode.TWO.getName() : PinPadCheckModeController.Mode.ONE.getName());
        // Stored type 0 is EMPTY in PinPadSettingsController.Mode, so the slip-count field starts
        // hidden when no pinpad is set.
        tfTwoCheck.setVisible(PreferencesHelperProvider.get().getPiPadType() > 0);
        tfPinPadType.setText(PinPadSettingsController.Mode.getByValue(PreferencesHelperProvider.get().getPiPadType()).getName());

        // Only focus gains pass the filter, so losing focus posts nothing.
        watch(
                JavaFxObservable.changesOf(tfPinPadType.focusedProperty())
                        .filter(Change::getNewVal)
                        .subscribe(c -> {
                        String titleValue = tfPinPadType.getText();
                        getBus().post(new PlainValueEvent<>("typeOfPinPad", titleValue));
                        })
        );

        watch(
                JavaFxObservable.changesOf(tfTwoCheck.focusedProperty())
                        .filter(Change::getNewVal)
                        .subscribe(c -> {
                            String titleValue = tfTwoCheck.getText();
                            getBus().post(new PlainValueEvent<>("printTwoCheck", titleValue));
                        })
        );

        watch(
                getBus().toPlainStringObservable("typeOfPinPad")
                        .subscribe(e -> tfPinPadType.setText(e.getValue()))
        );

        // Mirrors the preference check above by display name: EMPTY's name hides the slip-count
        // field, any other name shows it.
        watch(
                getBus().toPlainStringObservable("typeOfPinPad")
                        .subscribe(e -> tfTwoCheck.setVisible(!e.getValue().equals("Без пинпада")))
        );

        watch(
                getBus().toPlainStringObservable("printTwoCheck")
                        .subscribe(e -> tfTwoCheck.setText(e.getValue()))
        );
    }
}
