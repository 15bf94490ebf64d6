/*
 * Collects the outcome of an upload as a count of acknowledged items and a list of failures. The
 * status is derived rather than stored: it is FAILURE as soon as one failure has been recorded.
 * Partial results are built with acknowledged and fail, then merged into one with add.
 * localFailure makes a ready result for an error raised before anything was sent.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.sender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UploadResult {
    public enum Status {SUCCESS, FAILURE}

    /**
     * One failed item; documentId and httpStatus may be null, as localFailure leaves both null.
     */
    public static final class Failure {

        public final String shiftId;
        public final String documentId;
        public final Integer httpStatus;
        public final String code;
        public final String message;
        public final Throwable cause;

        Failure(String shiftId, String documentId, Integer httpStatus, String code, String message, Throwable cause) {
            this.shiftId = shiftId;
            this.documentId = documentId;
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
            this.cause = cause;
        }
    }

    private final List<Failure> failures = new ArrayList<>();
    private int acknowledgedCount;

    public Status getStatus() {
        return failures.isEmpty() ? Status.SUCCESS : Status.FAILURE;
    }

    /**
     * Read-only view over the live list, so later fail or add calls on this result show through
     * it.
     */
    public List<Failure> getFailures() {
        return Collections.unmodifiableList(failures);
    }

    public int getAcknowledgedCount() {
        return acknowledgedCount;
    }

    public static UploadResult localFailure(String shiftId, String code, Throwable cause) {
        final UploadResult result = new UploadResult();
        result.fail(shiftId, null, null, code, "Cannot complete close upload", cause);
        return result;
    }

    void acknowledged() {
        acknowledgedCount++;
    }

    void fail(String shift, String document, Integer http, String code, String message, Throwable cause) {
        failures.add(new Failure(shift, document, http, code, message, cause));
    }

    void add(UploadResult other) {
        failures.addAll(other.failures);
        acknowledgedCount += other.acknowledgedCount;
    }
}
