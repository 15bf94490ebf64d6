/*
 * Controller for a NumpadPane: showKeyboard opens the virtual keyboard, and resetSearchField posts
 * the plain message "resetSearchField" on the bus.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import javafx.fxml.FXML;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.domain.util.VirtualKeyboard;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.widget.controls.NumpadPane;

public class SearchNumpadController extends Controller {

    @FXML
    private NumpadPane numpad;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
    }

    public void showKeyboard() {
        VirtualKeyboard.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The num-pad view is torn down after the base controller's cleanup.
        numpad.onDestroyView();
    }

    public void resetSearchField() {
        getBus().postPlain("resetSearchField");
    }
}
