/*
 * Bus event wrapping one RegistrationModel, kept in a public final field as passed.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;

public class RegistrationNextStepAction {

    public final RegistrationModel model;

    public RegistrationNextStepAction(RegistrationModel model) {
        this.model = model;
    }
}
