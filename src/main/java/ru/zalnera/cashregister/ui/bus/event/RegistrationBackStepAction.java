/*
 * Bus event wrapping one RegistrationModel, stored as passed, with no null check.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;

public class RegistrationBackStepAction {

    public final RegistrationModel model;

    public RegistrationBackStepAction(RegistrationModel model) {
        this.model = model;
    }
}
