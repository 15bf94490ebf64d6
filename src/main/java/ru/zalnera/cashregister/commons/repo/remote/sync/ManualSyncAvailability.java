/*
 * A snapshot of whether a manual sync may start, holding the time of the check, the last full sync
 * time and any error; result() converts it into a SyncResult.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

public final class ManualSyncAvailability {
    public enum Status { AVAILABLE, BUSY, NOT_ELIGIBLE, COOLDOWN, FAILURE, NOT_STARTED }
    public final Status status;
    public final long checkedAtMillis;
    public final Long lastFullSyncMillis;
    public final Throwable cause;
    ManualSyncAvailability(Status status, long checkedAtMillis, Long lastFullSyncMillis, Throwable cause) {
        this.status = status; this.checkedAtMillis = checkedAtMillis;
        this.lastFullSyncMillis = lastFullSyncMillis; this.cause = cause;
    }
    SyncResult result() {
        // AVAILABLE maps to SUCCESS. Every other status maps to the SyncResult.Status constant of
        // the same name through valueOf, which throws IllegalArgumentException if that enum lacks
        // a matching name.
        return new SyncResult(status == Status.AVAILABLE ? SyncResult.Status.SUCCESS
                : SyncResult.Status.valueOf(status.name()), cause);
    }
}
