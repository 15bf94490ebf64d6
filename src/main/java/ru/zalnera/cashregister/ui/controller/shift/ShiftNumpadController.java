/*
 * Numpad controller for money entry during a shift: applying posts a "moneyAmountEntered" plain
 * event on the bus and then removes this controller's fragment, and deleting posts a "clearInput"
 * event. Neither event carries the entered value.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainEvent;

public class ShiftNumpadController extends Controller {



    @Override
    public void onCreate(@NotNull Bundle savedBundle) {
        super.onCreate(savedBundle);


    }

    public void onApply(){

        getBus().postPlain("moneyAmountEntered");
        getFragmentManager().remove(fragment);


    }

    public void onDelete() {


        getBus().post(new PlainEvent("clearInput"));
    }
}
