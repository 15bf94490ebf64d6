/*
 * Posts a plain "dismissTutorial" event on the bus when the refund is started.
 */
package ru.zalnera.cashregister.ui.controller.refund;

import ru.zalnera.cashregister.ui.base.Controller;

public class RefundAdviceController extends Controller {

    public void initRefund() {
        getBus().postPlain("dismissTutorial");
    }
}
