/*
 * Controller whose searchDevices action has an empty body, so calling it has no effect.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import ru.zalnera.cashregister.ui.base.Controller;

public class HardwareAdviceController extends Controller {

    @SuppressWarnings("EmptyMethod")
    public void searchDevices() {

    }

}
