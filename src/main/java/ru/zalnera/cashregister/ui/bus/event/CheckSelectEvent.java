/*
 * Bus event carrying one Check, stored as passed, with no null check.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.local.model.check.Check;

public class CheckSelectEvent {

    public final Check check;

    public CheckSelectEvent(Check check) {
        this.check = check;
    }

}
