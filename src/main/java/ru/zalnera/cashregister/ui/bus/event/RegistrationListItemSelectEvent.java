/*
 * Bus event carrying one RegistrationListItem from the registration controller package, stored as
 * passed.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.ui.controller.registration.RegistrationListItem;

public class RegistrationListItemSelectEvent {

    public final RegistrationListItem listItem;

    public RegistrationListItemSelectEvent(RegistrationListItem listItem) {
        this.listItem = listItem;
    }
}
