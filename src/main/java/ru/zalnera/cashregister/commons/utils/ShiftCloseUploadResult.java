/*
 * Holds the outcome of a shift close: the shift id, which steps completed, the failed stage with
 * its error, and the upload result.
 */
package ru.zalnera.cashregister.commons.utils;

import ru.zalnera.cashregister.commons.repo.remote.sync.sender.UploadResult;

public final class ShiftCloseUploadResult {
    public final String shiftId;
    public final boolean physicallyClosed;
    public final boolean localShiftSaved;
    public final boolean documentsSaved;
    public final Stage failedStage;
    public final Throwable error;

    public final UploadResult upload;

    /**
     * Steps a close can fail at; failedStage holds one of them, or null when nothing failed.
     */
    public enum Stage {
        ADMISSION,
        PHYSICAL_CLOSE,
        LOCAL_SHIFT,
        PAYMENT_PERSISTENCE,
        CLOSE_DOCUMENT,
        UPLOAD
    }

    ShiftCloseUploadResult(
            String shiftId,
            boolean physicallyClosed,
            boolean localShiftSaved,
            boolean documentsSaved,
            Stage failedStage,
            Throwable error,
            UploadResult upload
    ) {
        this.shiftId = shiftId;
        this.physicallyClosed = physicallyClosed;
        this.localShiftSaved = localShiftSaved;
        this.documentsSaved = documentsSaved;
        this.failedStage = failedStage;
        this.error = error;
        this.upload = upload;
    }

    /**
     * Success depends on failedStage alone; the completion flags and error are not consulted.
     */
    public boolean isSuccessful() {
        return failedStage == null;
    }
}
