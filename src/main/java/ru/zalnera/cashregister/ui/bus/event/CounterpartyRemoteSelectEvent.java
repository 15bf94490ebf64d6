/*
 * Bus event carrying one CounterpartyRemote from the remote response model, stored as passed;
 * nothing checks it for null.
 */
package ru.zalnera.cashregister.ui.bus.event;

import ru.zalnera.cashregister.commons.repo.remote.response.model.CounterpartyRemote;

public class CounterpartyRemoteSelectEvent {

    public final CounterpartyRemote counterpartyRemote;

    public CounterpartyRemoteSelectEvent(CounterpartyRemote counterpartyRemote) {
        this.counterpartyRemote = counterpartyRemote;
    }

}
