/*
 * Checked exception for synchronization failures; SyncRunnable logs failures of the nested
 * Ignorable subtype at info level and every other exception at error level.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

public class SyncException extends Exception {
    public SyncException(String message) {
        super(message);
    }

    public SyncException(Throwable throwable) {
        super(throwable);
    }

    public static class Ignorable extends SyncException {
        public Ignorable(String message) {
            super(message);
        }

        public Ignorable(Throwable throwable) {
            super(throwable);
        }
    }
}
