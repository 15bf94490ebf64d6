/*
 * Common contract for the sync senders: one send call that may throw SyncException.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.sender;

import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

public interface Sender {
    
    void send() throws SyncException;
}
