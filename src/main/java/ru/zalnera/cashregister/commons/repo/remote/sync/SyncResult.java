/*
 * Outcome of a sync request: a status plus an optional cause. The no-argument constructor gives
 * SUCCESS with a null cause.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

public class SyncResult {
    public final Status status;
    public final Throwable cause;

    public enum Status {
        SUCCESS,
        FAILURE,
        BUSY,
        NOT_ELIGIBLE,
        COOLDOWN,
        NOT_STARTED
    }

    public SyncResult() {
        this(Status.SUCCESS, null);
    }

    public SyncResult(Status status, Throwable cause) {
        this.status = status;
        this.cause = cause;
    }
}
