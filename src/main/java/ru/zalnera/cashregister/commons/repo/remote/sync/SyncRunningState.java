package ru.zalnera.cashregister.commons.repo.remote.sync;

/** Snapshot of the coordinator's current work. */
public final class SyncRunningState {
    public enum Phase {
        IDLE,
        CHECKING_MANUAL,
        RUNNING_FULL_SYNC,
        RUNNING_CLOSE_UPLOAD
    }

    public final Phase phase;
    /** Non-null only for a full sync. */
    public final FullSyncOrigin origin;
    /**
     * Counts close jobs waiting behind the active job, not including the active one.
     */
    public final int queuedCloseCount;
    /**
     * Becomes true only after the full sync's main section has finished.
     * Its conflict scope may still be in progress.
     */
    public final boolean mainCompleted;

    /**
     * Built only by the coordinator; IDLE states carry a null origin, zero count and false.
     */
    SyncRunningState(
            Phase phase,
            FullSyncOrigin origin,
            int queuedCloseCount,
            boolean mainCompleted
    ) {
        this.phase = phase;
        this.origin = origin;
        this.queuedCloseCount = queuedCloseCount;
        this.mainCompleted = mainCompleted;
    }
}
