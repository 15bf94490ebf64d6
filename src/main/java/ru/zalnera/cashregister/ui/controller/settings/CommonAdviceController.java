/*
 * Posts the plain "applySettings" event on the bus when the apply action is triggered.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import ru.zalnera.cashregister.ui.base.Controller;

/**
 *
 * Окно с рекомендациями в настройках.
 *
 */


public class CommonAdviceController extends Controller {

    public void applySettings() {
        getBus().postPlain("applySettings");
    }

}
