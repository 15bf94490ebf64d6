/*
 * Bus event wrapping one Check, stored as passed, without any checks.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.check.Check;

public class CheckUpdateEvent {

    public final Check check;

    public CheckUpdateEvent(Check check) {
        this.check = check;
    }

}
