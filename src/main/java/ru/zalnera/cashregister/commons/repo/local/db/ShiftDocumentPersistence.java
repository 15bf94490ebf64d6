/*
 * Tracks asynchronous document saves grouped by shift id until they finish. start registers a
 * CompletableSubject under the shift, runs the save on a Worker of the given scheduler, and finish
 * then records the first error, unregisters the subject and signals it. await waits repeatedly for
 * whatever saves are pending, including ones started while it waits, and then reports the shift's
 * first recorded failure. Both maps are read and written only while holding the instance's
 * monitor.
 */
package ru.zalnera.cashregister.commons.repo.local.db;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.subjects.CompletableSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks asynchronous shift-scoped document saves until they finish.
 */
public final class ShiftDocumentPersistence {

    /**
     * A shift's key is removed as soon as its set empties, so containsKey means at least one save
     * is still unfinished.
     */
    private final Map<String, Set<CompletableSubject>> pending = new HashMap<>();
    /**
     * Keeps only the first error per shift; entries are only ever added, so a shift that failed
     * once is never ready again.
     */
    private final Map<String, Throwable> failures = new HashMap<>();

    public static final class State {

        public final boolean hasPending;
        public final Throwable failure;

        private State(boolean hasPending, Throwable failure) {
            this.hasPending = hasPending;
            this.failure = failure;
        }

        public boolean isReady() {
            return !hasPending && failure == null;
        }
    }

    public synchronized State getState(String shiftId) {
        return new State(pending.containsKey(shiftId), failures.get(shiftId));
    }

    /**
     * Schedules save on its own Worker of the given scheduler.
     */
    public Completable start(String shiftId, Action save, Scheduler scheduler) {
        if (shiftId == null) {
            throw new IllegalArgumentException("Missing shift ID");
        }
        CompletableSubject completion = CompletableSubject.create();

        // The save is registered before it is scheduled, so an await that follows start sees it,
        // and finish always finds a set.
        synchronized (this) {
            Set<CompletableSubject> saves = pending.get(shiftId);
            if (saves == null) {
                saves = new HashSet<>();
                pending.put(shiftId, saves);
            }
            saves.add(completion);
        }

        // Ensures finish runs exactly once. If schedule hands back an already disposed task that
        // never ran, the flag is still false and the rejection path finishes. If the task already
        // ran, the flag is true and no second finish happens.
        AtomicBoolean started = new AtomicBoolean();
        Scheduler.Worker worker;
        try {
            worker = scheduler.createWorker();
        } catch (Throwable error) {
            finish(shiftId, completion, error);
            // CompletableSubject keeps its terminal event, so a later subscriber to the returned
            // Completable still receives this error.
            return completion.hide();
        }

        try {
            Disposable scheduled = worker.schedule(() -> {
                if (!started.compareAndSet(false, true)) {
                    return;
                }
                Throwable failure = null;
                try {
                    save.run();
                } catch (Throwable error) {
                    failure = error;
                }
                try {
                    finish(shiftId, completion, failure);
                } finally {
                    worker.dispose();
                }
            });
            if (scheduled.isDisposed() && started.compareAndSet(false, true)) {
                worker.dispose();
                finish(shiftId,
                        completion,
                        new RejectedExecutionException("Payment save was not scheduled"));
            }
        } catch (Throwable error) {
            // If the task has already started, it is left to finish itself; otherwise the
            // scheduling error fails the save.
            worker.dispose();
            if (started.compareAndSet(false, true)) {
                finish(shiftId, completion, error);
            }
        }
        return completion.hide();
    }

    public synchronized void recordFailure(String shiftId, Throwable error) {
        if (!failures.containsKey(shiftId)) {
            failures.put(shiftId, error);
        }
    }

    /**
     * The maps are updated under the lock, but the subject is signalled after releasing it, so
     * subscriber callbacks never run while the monitor is held.
     */
    private void finish(String shiftId, CompletableSubject completion, Throwable error) {
        synchronized (this) {
            if (error != null && !failures.containsKey(shiftId)) {
                failures.put(shiftId, error);
            }
            Set<CompletableSubject> saves = pending.get(shiftId);
            saves.remove(completion);
            if (saves.isEmpty()) {
                pending.remove(shiftId);
            }
        }
        if (error == null) {
            completion.onComplete();
        } else {
            completion.onError(error);
        }
    }

    /**
     * Waits for saves that existed at subscription time and for later saves from the same shift.
     */
    public Completable await(String shiftId) {
        // defer reads pending at each subscription, not when await is called.
        return Completable.defer(() -> {
            List<CompletableSubject> snapshot;
            synchronized (this) {
                Set<CompletableSubject> saves = pending.get(shiftId);
                if (saves == null) {
                    Throwable failure = failures.get(shiftId);
                    return failure == null
                            ? Completable.complete()
                            : Completable.error(failure);
                }
                snapshot = new ArrayList<>(saves);
            }
            // mergeDelayError waits for every save in the snapshot, and their individual errors
            // are dropped because finish already stored the first one. The recursion then picks up
            // saves started meanwhile. Example: A is pending and B starts during the wait; after A
            // the snapshot is {B}, and after B no entry is left, so the stored failure or
            // completion is returned.
            return Completable.mergeDelayError(snapshot)
                    .onErrorComplete()
                    .andThen(await(shiftId));
        });
    }
}
