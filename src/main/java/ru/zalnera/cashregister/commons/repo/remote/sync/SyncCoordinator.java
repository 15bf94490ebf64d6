/*
 * Runs full synchronizations and close-shift uploads one at a time on the given executor. Only
 * close uploads wait, in a FIFO queue behind whichever job holds the single active slot; a full
 * sync asked for while busy returns BUSY instead. Each request returns a cached Single, so the
 * work runs at most once. A job completes at most once: it releases its database resource, then
 * calls finished, which gives the slot to the next queued close job and dispatches it. Every
 * change to the slot or the queue is recorded under the coordinator monitor as a SyncRunningState
 * snapshot, which publish emits to observers afterwards.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.SingleSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SubscriptionsDao;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.UploadResult;

public final class SyncCoordinator {
    private final Executor worker;
    private final DocumentsDao documents;
    private final ManualSyncPolicy policy;
    private final Callable<SyncBaseHandler> handlers;
    /**
     * Close jobs waiting for the active slot, in arrival order; only close jobs are ever added
     * here.
     */
    private final ArrayDeque<CloseJob> queue = new ArrayDeque<>();
    /**
     * Every admitted close job not yet finished, including the running one, so duplicates of a
     * running upload are also found; a job leaves this list only in finished.
     */
    private final List<CloseJob> closeJobs = new ArrayList<>();
    /**
     * Snapshots taken under the monitor and waiting for publish, so emission order matches the
     * order of changes even though onNext runs outside the lock.
     */
    private final ArrayDeque<SyncRunningState> notifications = new ArrayDeque<>();
    /**
     * Starts with an idle snapshot with nothing queued, so a new observer receives a value at
     * once; toSerialized lets onNext come from several threads.
     */
    private final Subject<SyncRunningState> states = BehaviorSubject.createDefault(
            new SyncRunningState(SyncRunningState.Phase.IDLE, null, 0, false)
    ).toSerialized();
    /**
     * The job holding the single running slot, or null when idle; read and written only under the
     * coordinator monitor.
     */
    private Job active;
    /**
     * True while one thread drains notifications; other callers of publish return at once and
     * leave their snapshots for that thread.
     */
    private boolean notifying;

    public SyncCoordinator(
            Executor worker,
            DocumentsDao documents,
            SubscriptionsDao subscriptions,
            LastSyncDao lastSync,
            TimeProvider clock
    ) {
        // The constructor reference builds a fresh SyncBaseHandler for each full sync.
        this(worker, documents, subscriptions, lastSync, clock, SyncBaseHandler::new);
    }

    SyncCoordinator(
            Executor worker,
            DocumentsDao documents,
            SubscriptionsDao subscriptions,
            LastSyncDao lastSync,
            TimeProvider clock,
            Callable<SyncBaseHandler> handlers
    ) {
        if (
                worker == null
                        || documents == null
                        || subscriptions == null
                        || lastSync == null
                        || clock == null
                        || handlers == null
        ) {
            throw new IllegalArgumentException("Missing coordinator dependency");
        }
        // The subscriptions and last-sync DAOs must use the same connection source as the
        // documents session, so the policy read and the sync work on one database.
        if (
                !documents.getSession().uses(subscriptions.getConnectionSource())
                        || !documents.getSession().uses(lastSync.getConnectionSource())
        ) {
            throw new IllegalArgumentException("Mixed coordinator database sources");
        }
        this.worker = worker;
        this.documents = documents;
        this.policy = new ManualSyncPolicy(subscriptions, lastSync, clock);
        this.handlers = handlers;
    }

    public Observable<SyncRunningState> observeState() {
        return states.hide();
    }

    /**
     * Runs one main synchronization command to completion on the coordinator
     * worker. Calls made while any main or close-upload work is active
     * return BUSY.
     */
    public Single<SyncResult> requestFullSync(FullSyncOrigin origin) {
        if (origin == null) {
            throw new IllegalArgumentException("Missing sync origin");
        }
        // With defer and cache, nothing runs until the first subscription, and later subscribers
        // share that one outcome instead of starting another sync.
        return Single.defer(() -> {
            FullJob job = new FullJob(origin);
            // The BUSY check and the claim of the slot happen in one locked block, so two
            // concurrent requests can never both start.
            synchronized (this) {
                if (active != null) {
                    return Single.just(new SyncResult(SyncResult.Status.BUSY, null));
                }
                active = job;
                changedLocked();
            }
            try {
                // The operation is acquired only after the slot is claimed; if acquisition throws,
                // rejected completes with NOT_STARTED, and finished frees the slot and publishes
                // the change.
                job.operation = documents.getSession().acquire();
            } catch (RuntimeException e) {
                job.rejected(e);
                return job.result.hide();
            }
            publish();
            // If the executor refuses the task, dispatch turns that into rejected, so the Single
            // still completes and the slot is released.
            dispatch(job);
            return job.result.hide();
        }).cache();
    }

    /**
     * Reads the manual policy on the same coordinator worker used by the main
     * and close synchronization jobs. Reports BUSY if any job is active before
     * or after the read. The result might become stale immediately, so it must
     * not be reused as an authorization.
     */
    public Single<ManualSyncAvailability> manualAvailability() {
        return Single.defer(() -> {
            synchronized (this) {
                if (active != null) {
                    return Single.just(unavailable(ManualSyncAvailability.Status.BUSY, null));
                }
            }
            SingleSubject<ManualSyncAvailability> result = SingleSubject.create();
            DocumentPersistenceSession.Operation operation;
            try {
                operation = documents.getSession().acquire();
            } catch (RuntimeException e) {
                return Single.just(
                        unavailable(ManualSyncAvailability.Status.NOT_STARTED, e));
            }
            try {
                worker.execute(() -> {
                    ManualSyncAvailability value;
                    try {
                        value = policy.read();
                    } catch (Throwable error) {
                        value = unavailable(ManualSyncAvailability.Status.FAILURE, error);
                    } finally {
                        // The operation is closed before the result is emitted, whether the policy
                        // read returned or threw.
                        operation.close();
                    }
                    synchronized (this) {
                        if (active != null) {
                            value = unavailable(ManualSyncAvailability.Status.BUSY, null);
                        }
                    }
                    result.onSuccess(value);
                });
            } catch (RuntimeException e) {
                // The task never ran, so its finally block cannot close the operation; it is
                // closed here instead.
                operation.close();
                result.onSuccess(unavailable(ManualSyncAvailability.Status.NOT_STARTED, e));
            }
            return result.hide();
        }).cache();
    }

    private ManualSyncAvailability unavailable(
            ManualSyncAvailability.Status status,
            Throwable cause
    ) {
        // The numeric and extra fields are zero and null for every status this helper builds.
        return new ManualSyncAvailability(status, 0L, null, cause);
    }

    /**
     * Runs or queues the continuation of a shift that was already closed
     * locally. A continuation with the same identity as a pending one shares
     * that one's result.
     */
    public Single<UploadResult> enqueueCloseUpload(CloseUploadContinuation continuation) {
        if (continuation == null) {
            throw new IllegalArgumentException("Missing close upload continuation");
        }
        return Single.defer(() -> {
            // If the claim fails, nothing is started and the caller gets the continuation's own
            // result.
            if (!continuation.claim()) {
                return continuation.result.hide();
            }
            // The check compares references: the continuation must hold this coordinator's exact
            // session object, otherwise it is released and fails with wrong_session without taking
            // the slot.
            if (continuation.session != documents.getSession()) {
                continuation.release();
                continuation.result.onSuccess(UploadResult.localFailure(
                        continuation.shiftId,
                        "wrong_session",
                        new IllegalArgumentException("Wrong document session")
                ));
                return continuation.result.hide();
            }
            CloseJob job = new CloseJob(continuation);
            CloseJob duplicate = null;
            boolean start = false;
            synchronized (this) {
                for (CloseJob existing : closeJobs) {
                    if (existing.continuation.sameIdentity(continuation)) {
                        duplicate = existing;
                        break;
                    }
                }
                if (duplicate == null) {
                    closeJobs.add(job);
                    // A close job starts at once only when the slot is free; otherwise it waits
                    // behind the active full sync or close upload.
                    if (active == null) {
                        active = job;
                        start = true;
                    } else {
                        queue.add(job);
                    }
                    changedLocked();
                }
            }
            // A duplicate is not added anywhere, so the queue and the state stay unchanged; its
            // continuation is released and its result is fed from the original's result.
            if (duplicate != null) {
                continuation.release();
                duplicate.continuation.result.subscribe(
                        continuation.result::onSuccess,
                        continuation.result::onError
                );
            } else {
                publish();
                if (start) {
                    dispatch(job);
                }
            }
            return continuation.result.hide();
        }).cache();
    }

    private void dispatch(Job job) {
        try {
            worker.execute(job::run);
        } catch (RuntimeException e) {
            job.rejected(e);
        }
    }

    /**
     * Ignores a job that no longer holds the slot. The next queued close job takes the slot inside
     * the lock, so no new request can get in between, and is dispatched outside it. For example,
     * when a full sync with two queued uploads finishes, the first upload becomes active and the
     * snapshot shows queuedCloseCount 1.
     */
    private void finished(Job job) {
        Job next;
        synchronized (this) {
            if (active != job) {
                return;
            }
            if (job instanceof CloseJob) {
                closeJobs.remove(job);
            }
            active = queue.poll();
            next = active;
            changedLocked();
        }
        publish();
        if (next != null) {
            dispatch(next);
        }
    }

    /**
     * Must be called while holding the monitor. It reads active and the queue size at that moment;
     * origin and mainCompleted come only from a FullJob, so close uploads report a null origin and
     * false.
     */
    private void changedLocked() {
        notifications.add(new SyncRunningState(
                active == null ? SyncRunningState.Phase.IDLE : active.phase(),
                active instanceof FullJob ? ((FullJob) active).origin : null,
                queue.size(),
                active instanceof FullJob && ((FullJob) active).mainCompleted
        ));
    }

    /**
     * Snapshots added by other threads during a drain are emitted by the draining thread.
     * notifying is cleared in the same locked block that finds the queue empty, so no snapshot is
     * left behind.
     */
    private void publish() {
        synchronized (this) {
            if (notifying) {
                return;
            }
            notifying = true;
        }
        for (; ; ) {
            SyncRunningState next;
            synchronized (this) {
                next = notifications.poll();
                if (next == null) {
                    notifying = false;
                    return;
                }
            }
            states.onNext(next);
        }
    }

    private abstract class Job {
        /**
         * Guards against run and rejected both finishing one job, so result and finished happen at
         * most once.
         */
        final AtomicBoolean completed = new AtomicBoolean();

        abstract SyncRunningState.Phase phase();

        abstract void run();

        abstract void rejected(Throwable error);
    }

    private final class FullJob extends Job {
        final FullSyncOrigin origin;
        final SingleSubject<SyncResult> result = SingleSubject.create();
        DocumentPersistenceSession.Operation operation;
        /**
         * True only for a MANUAL origin, until the policy read allows the sync; phase reports
         * CHECKING_MANUAL while it holds.
         */
        boolean checking;
        boolean mainCompleted;

        FullJob(FullSyncOrigin origin) {
            this.origin = origin;
            this.checking = origin == FullSyncOrigin.MANUAL;
        }

        @Override
        SyncRunningState.Phase phase() {
            return checking
                    ? SyncRunningState.Phase.CHECKING_MANUAL
                    : SyncRunningState.Phase.RUNNING_FULL_SYNC;
        }

        @Override
        void run() {
            if (checking) {
                ManualSyncAvailability availability;
                try {
                    availability = policy.read();
                } catch (Throwable error) {
                    availability = unavailable(
                            ManualSyncAvailability.Status.FAILURE,
                            error
                    );
                }
                // Any status other than AVAILABLE, including a failed read, ends the job with that
                // availability's result and never calls the handler.
                if (availability.status != ManualSyncAvailability.Status.AVAILABLE) {
                    complete(availability.result());
                    return;
                }
                synchronized (SyncCoordinator.this) {
                    checking = false;
                    changedLocked();
                }
                publish();
            }
            SyncConflictScope scope = new SyncConflictScope();
            SyncResult[] outcome = new SyncResult[1];
            // The job completes when the scope reports completion, not when sync returns. The
            // one-element array passes the main outcome into that callback, which is subscribed
            // before sync runs.
            scope.completion().subscribe(() -> complete(outcome[0]));
            try {
                handlers.call().sync(scope, operation, documents);
                outcome[0] = new SyncResult(SyncResult.Status.SUCCESS, null);
            } catch (Throwable error) {
                outcome[0] = new SyncResult(SyncResult.Status.FAILURE, error);
            } finally {
                synchronized (SyncCoordinator.this) {
                    // mainCompleted is published before the main section is closed, so observers
                    // can see the main section done while the conflict scope is still open.
                    mainCompleted = true;
                    changedLocked();
                }
                publish();
                scope.main().close();
            }
        }

        @Override
        void rejected(Throwable error) {
            complete(new SyncResult(SyncResult.Status.NOT_STARTED, error));
        }

        /**
         * The operation is closed and the slot is freed before the result is emitted, so the next
         * queued job is already dispatched when subscribers react.
         */
        private void complete(SyncResult value) {
            if (!completed.compareAndSet(false, true)) {
                return;
            }
            if (operation != null) {
                operation.close();
            }
            finished(this);
            result.onSuccess(value);
        }
    }

    private final class CloseJob extends Job {
        final CloseUploadContinuation continuation;

        CloseJob(CloseUploadContinuation continuation) {
            this.continuation = continuation;
        }

        @Override
        SyncRunningState.Phase phase() {
            return SyncRunningState.Phase.RUNNING_CLOSE_UPLOAD;
        }

        @Override
        void run() {
            UploadResult value;
            try {
                value = continuation.execute();
                // A null result goes to the catch below and becomes a close_upload local failure.
                if (value == null) {
                    throw new IllegalStateException("Missing terminal upload result");
                }
            } catch (Throwable error) {
                value = UploadResult.localFailure(
                        continuation.shiftId,
                        "close_upload",
                        error
                );
            }
            complete(value);
        }

        @Override
        void rejected(Throwable error) {
            complete(UploadResult.localFailure(
                    continuation.shiftId,
                    "not_started",
                    error
            ));
        }

        /**
         * Releases the continuation and frees the slot before emitting, so duplicates forwarded
         * from this result see the job already gone from closeJobs.
         */
        private void complete(UploadResult value) {
            if (!completed.compareAndSet(false, true)) {
                return;
            }
            continuation.release();
            finished(this);
            continuation.result.onSuccess(value);
        }
    }
}
