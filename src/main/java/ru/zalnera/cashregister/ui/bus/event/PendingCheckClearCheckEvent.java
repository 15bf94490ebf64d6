/*
 * Bus event wrapping one Check, stored as passed, without a null check.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.check.Check;

public class PendingCheckClearCheckEvent {

    public final Check check;

    public PendingCheckClearCheckEvent(Check check) {
        this.check = check;
    }

}
