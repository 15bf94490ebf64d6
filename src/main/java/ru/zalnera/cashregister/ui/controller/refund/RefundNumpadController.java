/*
 * Hosts the "num_pad" fragment in numpadContainer and passes on to it the bundle this controller
 * was created with. onApply removes this fragment, and onDel posts a "clearInput" plain event on
 * the bus.
 */
package ru.zalnera.cashregister.ui.controller.refund;

import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.PlainEvent;

public class RefundNumpadController extends Controller {

    @FXML private StackPane numpadContainer;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        getFragmentManager().add(new Fragment(numpadContainer, "num_pad").putExtras(bundle));
    }

    public void onApply() {
        getFragmentManager().remove(fragment);
    }

    public void onDel() {
        getBus().post(new PlainEvent("clearInput"));
    }
}
