/*
 * Bus event holding one RegistrationModel, set once by the constructor and never checked.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;

public class RegistrationNextStepEvent {

    public final RegistrationModel model;

    public RegistrationNextStepEvent(RegistrationModel model) {
        this.model = model;
    }
}
