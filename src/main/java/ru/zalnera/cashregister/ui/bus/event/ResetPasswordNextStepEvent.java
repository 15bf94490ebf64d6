/*
 * Bus event holding one ResetPasswordModel, set in the constructor and read through getModel; the
 * field is final.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.domain.model.ResetPasswordModel;

public class ResetPasswordNextStepEvent  {

    private final ResetPasswordModel model;

    public ResetPasswordNextStepEvent(ResetPasswordModel model) {
        this.model = model;
    }

    public ResetPasswordModel getModel() {
        return model;
    }
}
