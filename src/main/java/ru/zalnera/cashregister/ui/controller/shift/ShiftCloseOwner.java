/*
 * Keeps at most one shift-close attempt, matched by coordinator, persistence session and shift id,
 * so a repeated request for the same shift reuses the running or finished attempt. An Attempt
 * holds a session lease while the factory builds the close operation on the worker scheduler. It
 * caches the result and replays the operation so phases() can follow it. releaseSafe forgets an
 * attempt only once its failure is classed as safe. Static helpers classify a
 * ShiftCloseUploadResult for callers.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.UploadResult;
import ru.zalnera.cashregister.commons.utils.ShiftCloseOperation;
import ru.zalnera.cashregister.commons.utils.ShiftClosePhase;
import ru.zalnera.cashregister.commons.utils.ShiftCloseUploadResult;

final class ShiftCloseOwner {

    static final class Context {

        final SyncCoordinator coordinator;

        final DocumentPersistenceSession session;

        final String shiftId;

        Context(SyncCoordinator coordinator, DocumentPersistenceSession session, String shiftId) {
            this.coordinator = coordinator;
            this.session = session;
            this.shiftId = shiftId;
        }

        /**
         * Coordinator and session are compared by identity and the shift id by equals, so this
         * context's shiftId must be non-null.
         */
        boolean same(Context other) {
            return other != null && coordinator == other.coordinator && session == other.session
                    && shiftId.equals(other.shiftId);
        }

    }

    final class Attempt {

        final Context context;

        /**
         * Holds at most the one operation and replays it, so a late phases() subscriber still gets
         * it; on error it completes empty.
         */
        private final Subject<ShiftCloseOperation> operation =
                ReplaySubject.<ShiftCloseOperation>createWithSize(1).toSerialized();

        /**
         * Cached, so the lease, factory call and close run once however many subscribe, and the
         * first subscription starts them.
         */
        final Single<ShiftCloseUploadResult> result;

        volatile ShiftCloseUploadResult outcome;

        volatile boolean terminal;

        /**
         * Set just before the operation is published; a failure with this still false happened
         * before the shared close began.
         */
        volatile boolean sharedStarted;

        private boolean presented;

        Attempt(Context context) {
            this.context = context;
            // The lease is acquired per run and closed through Operation::close once the inner
            // Single ends.
            result = Single.using(context.session::acquire, lease ->
                    Single.<ShiftCloseOperation>fromCallable(() -> {
                        try {
                            // LinkageError is not an Exception, so fromCallable alone would not
                            // turn it into this attempt's error.
                            return factory.apply(context);
                        } catch (LinkageError preparationError) {
                            // Report linkage failures as an ordinary error of this attempt.
                            throw new IllegalStateException("Close preparation failed", preparationError);
                        }
                    }).flatMap(close -> {
                        sharedStarted = true;
                        operation.onNext(close);
                        operation.onComplete();
                        return close.result();
                    }), DocumentPersistenceSession.Operation::close)
                    .subscribeOn(worker)
                    .doOnSuccess(completed -> {
                        outcome = completed;
                        terminal = true;
                    })
                    .doOnError(error -> {
                        terminal = true;
                        operation.onComplete();
                    })
                    .cache();
        }

        Observable<ShiftClosePhase> phases() {
            return operation.flatMap(ShiftCloseOperation::observePhase);
        }

        boolean matches(Context current) {
            return context.coordinator == current.coordinator
                    && context.session == current.session
                    && (outcome != null && outcome.shiftId != null ? outcome.shiftId : context.shiftId)
                    .equals(current.shiftId);
        }

        /**
         * Only the first caller gets true, so just one caller presents this attempt's result;
         * synchronized makes that hold across threads.
         */
        synchronized boolean claimPresentation() {
            if (presented)
                return false;
            presented = true;
            return true;
        }

        boolean safeFailure() {
            // An unfinished attempt is never safe; a failed one is safe only if the close never
            // started, and a completed one defers to the static rule.
            return terminal && (outcome == null ? !sharedStarted : ShiftCloseOwner.safeFailure(outcome));
        }

    }

    private final Function<Context, ShiftCloseOperation> factory;

    private final Scheduler worker;

    /**
     * Guarded by this object's monitor through the synchronized methods.
     */
    private Attempt retained;

    ShiftCloseOwner(Function<Context, ShiftCloseOperation> factory, Scheduler worker) {
        this.factory = factory;
        this.worker = worker;
    }

    synchronized Attempt find(Context context) {
        return retained != null && retained.matches(context) ? retained : null;
    }

    /**
     * A non-matching retained attempt is replaced without being disposed.
     */
    synchronized Attempt create(Context context) {
        Attempt existing = find(context);
        if (existing != null)
            return existing;
        retained = new Attempt(context);
        return retained;
    }

    synchronized void releaseSafe(Attempt attempt) {
        // Only the attempt still retained is released, and only when its failure counts as safe.
        if (retained == attempt && attempt.safeFailure())
            retained = null;
    }

    static boolean closedLocally(ShiftCloseUploadResult result) {
        // Counts as closed locally even when only the upload stage failed.
        return result.physicallyClosed && result.localShiftSaved && result.documentsSaved
                && (result.failedStage == null || result.failedStage == ShiftCloseUploadResult.Stage.UPLOAD);
    }

    static boolean uploaded(ShiftCloseUploadResult result) {
        return result.failedStage == null && result.upload != null
                && result.upload.getStatus() == UploadResult.Status.SUCCESS;
    }

    static boolean safeFailure(ShiftCloseUploadResult result) {
        // An admission refusal that requires recovery is never safe, whatever stage it reports.
        if (result.error instanceof DocumentPersistenceSession.AdmissionException
                && ((DocumentPersistenceSession.AdmissionException) result.error).reason
                == DocumentPersistenceSession.AdmissionException.Reason.RECOVERY_REQUIRED)
            return false;
        // Only failures at admission or payment persistence are safe to drop and start again.
        return result.failedStage == ShiftCloseUploadResult.Stage.ADMISSION
                || result.failedStage == ShiftCloseUploadResult.Stage.PAYMENT_PERSISTENCE;
    }

}
