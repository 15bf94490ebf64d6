/*
 * Single-step sync contract; receive throws SyncException on failure.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

public interface Receiver {
    void receive() throws SyncException;
}
