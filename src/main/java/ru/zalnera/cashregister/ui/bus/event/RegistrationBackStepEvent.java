/*
 * Bus event holding one RegistrationModel reference, stored unchanged in a final field.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;

public class RegistrationBackStepEvent {

    public final RegistrationModel model;

    public RegistrationBackStepEvent(RegistrationModel model) {
        this.model = model;
    }
}
