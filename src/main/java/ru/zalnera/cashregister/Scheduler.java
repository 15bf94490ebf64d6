/*
 * Runs full data syncs through the current sync coordinator and keeps at most one pending periodic
 * sync on a single-thread scheduled executor. restartSync admits a request, reads the
 * coordinator's first state, then on the executor either starts a full sync or, when one is
 * already running, only reschedules the next periodic run. The periodic task calls restartSync
 * again, so each run schedules its successor. pauseForDatabaseReset and resumeAfterDatabaseReset
 * bracket a database reset: pausing blocks admission, cancels the pending run and signals once
 * every admitted request has finished. The interval in seconds comes from stored settings, with a
 * system property as fallback.
 */
package ru.zalnera.cashregister;

import static ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin.PERIODIC;
import static ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult.Status.BUSY;
import static ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult.Status.FAILURE;
import static ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult.Status.NOT_STARTED;
import static ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult.Status.SUCCESS;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.subjects.CompletableSubject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import ru.zalnera.cashregister.commons.repo.local.db.dao.ActionEventDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SettingsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SubscriptionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.ActionEvent;
import ru.zalnera.cashregister.commons.repo.local.db.model.ActionEventEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.Settings;
import ru.zalnera.cashregister.commons.repo.local.db.model.SettingsType;
import ru.zalnera.cashregister.commons.repo.local.db.model.SubscriptionsEntity;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncRunningState;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;

public class Scheduler  {
    /**
     * Shared instance built by the private constructor, so it uses a fresh single-thread executor
     * and the database helper's current coordinator.
     */
    public static Scheduler INSTANCE = new Scheduler();

    private static final Logger LOG = LoggerFactory.getLogger(Scheduler.class);
    
    /**
     * One thread runs sync starts, period lookups and scheduled periodic runs one after another,
     * so they never overlap each other.
     */
    private final ScheduledExecutorService executor;
    private final Callable<SyncCoordinator> currentCoordinator;
    private final Callable<Long> syncPeriod;
    /**
     * Each run starts a PERIODIC sync and only logs the outcome; that sync's completion schedules
     * the following run, which keeps the cycle going.
     */
    private final Runnable periodic = () -> restartSync(PERIODIC)
        .subscribe(result -> logResult(PERIODIC, result),
            error -> LOG.error("Periodic sync failed", error));

    /**
     * Pending scheduled runs keyed by the task's class; only the periodic task is ever scheduled,
     * so this holds at most one entry.
     */
    private final Map<Class, ScheduledFuture> scheduledFutures = new HashMap<>();
    /**
     * While true, admit refuses every new request.
     */
    private boolean paused;
    /**
     * Number of admitted requests that have not yet called finishAdmitted.
     */
    private int running;
    /**
     * Bumped on each pause; a request keeps the value it was admitted under, e.g. admitted at 3,
     * reset moves it to 4, so its later schedule call with 3 is dropped even after resume.
     */
    private long resetEpoch;
    /**
     * Completed once paused and running reaches zero; replaced on resume.
     */
    private CompletableSubject idle = CompletableSubject.create();

    /**
     * Cancels periodic work and returns a completable that completes once all
     * admitted sync requests have finished. No new sync request is admitted
     * until {@link #resumeAfterDatabaseReset()} is called.
     */
    public Completable pauseForDatabaseReset() {
        boolean complete;
        synchronized (this) {
            paused = true;
            // Invalidates the epoch held by every request already admitted, so none of them can
            // schedule a run after the reset.
            resetEpoch++;
            for (ScheduledFuture future : scheduledFutures.values()) {
                // cancel(false) does not interrupt a run already executing; it only stops pending
                // ones from starting.
                future.cancel(false);
            }
            scheduledFutures.clear();
            complete = running == 0;
        }
        // Completion runs subscribers synchronously, so it happens after leaving the monitor.
        if (complete) idle.onComplete();
        // hide() stops callers from casting the result back to the subject and completing it
        // themselves.
        return idle.hide();
    }

    /**
     * Enables scheduling again.
     */
    public synchronized void resumeAfterDatabaseReset() {
        // A completed CompletableSubject stays completed, so without a new one the next pause
        // would return an already finished signal.
        idle = CompletableSubject.create();
        paused = false;
    }

    /**
     * Returns -1 when paused, otherwise the current epoch (never negative) after counting the
     * request as running; every non-negative result must be matched by exactly one finishAdmitted
     * call.
     */
    private synchronized long admit() {
        if (paused) return -1;
        running++;
        return resetEpoch;
    }

    private void finishAdmitted() {
        boolean complete;
        synchronized (this) {
            running--;
            // Completion only matters during a pause; outside one the count simply drops.
            complete = paused && running == 0;
        }
        if (complete) idle.onComplete();
    }


    /**
     * Default wiring: the coordinator is looked up on each request and the period is recomputed
     * from settings on each request.
     */
    private Scheduler() {
        this(Executors.newSingleThreadScheduledExecutor(),
            JavaFxDbHelper::currentSyncCoordinator,
            Scheduler::getSyncPeriodSec);
    }

    /**
     * Takes the executor, the coordinator source and the period source, so each can be supplied
     * from outside.
     */
    Scheduler(ScheduledExecutorService executor,
        Callable<SyncCoordinator> currentCoordinator, Callable<Long> syncPeriod) {
        this.executor = executor;
        this.currentCoordinator = currentCoordinator;
        this.syncPeriod = syncPeriod;
    }

    /**
     * Executor on which sync starts and periodic scheduling are performed.
     */
    public Executor acceptedSyncExecutor() {
        // Work submitted here shares the scheduler's single thread, so it is serialized with sync
        // starts and periodic runs.
        return executor;
    }

    private static long getSyncPeriodSec() {
        LOG.debug("getSyncPeriodSec");
        // 300 seconds unless the property is set; a property of 0 or less comes back unchanged
        // when no positive setting exists, which makes restartSync report the interval disabled.
        long defaultTimeout = SystemProperty.readLong("ru.zalnera.cashregister.sync_period_sec", TimeUnit.MINUTES.toSeconds(5));
        List<Settings> settingsList = SettingsDao.getInstance().queryForAll();
        // First matching setting wins; a non-numeric value makes Integer.parseInt throw, which
        // ends up in restartSync's executor task as NOT_STARTED or a logged error.
        final Optional<Integer> settingsAutoSynchInterval = Stream.ofNullable(settingsList)
                .filter(value -> value.getParamName().equals(SettingsType.AUTO_SYNCH_INTERVAL.getType()))
                .map(settings -> Integer.parseInt(settings.getParamValue()))
                .findFirst();
        final Optional<Integer> settingsAutoSynchIntervalNoSubscription = Stream.ofNullable(settingsList)
                .filter(value -> value.getParamName().equals(SettingsType.AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION.getType()))
                .map(settings -> Integer.parseInt(settings.getParamValue()))
                .findFirst();

        List<SubscriptionsEntity> subscriptionsEntityList = SubscriptionsDao.getInstance().getSubscriptions();
        // Any sync-enabled subscription selects the subscribed interval, e.g. one enabled
        // subscription with a stored "600" gives 600; with no subscriptions and no no-subscription
        // setting the default 300 is used.
        Integer timeout = Stream.ofNullable(subscriptionsEntityList)
                .anyMatch(SubscriptionsEntity::isSyncEnabled) ? settingsAutoSynchInterval.orElse(((int) defaultTimeout)) : settingsAutoSynchIntervalNoSubscription.orElse(((int) defaultTimeout));
        LOG.debug("51 timeout = " + timeout);
        // Zero or negative values fall back to the default, e.g. a stored "0" gives 300.
        timeout = timeout != null && timeout > 0 ? timeout : ((int) defaultTimeout);

        // Preference value for the same mode, compared with the computed timeout.
        int expectedTimeout = Stream.ofNullable(subscriptionsEntityList)
                .anyMatch(SubscriptionsEntity::isSyncEnabled) ?
                PreferencesHelperProvider.get().getAutoSynchInterval() :
                PreferencesHelperProvider.get().getAutoSynchIntervalWithoutSubscription();
        LOG.debug("defaultTimeout =" + defaultTimeout + "; settingsAutoSynchInterval "+settingsAutoSynchInterval+"; settingsAutoSynchIntervalNoSubscription "+settingsAutoSynchIntervalNoSubscription+"; expectedTimeout " + expectedTimeout + " timeout " + timeout);
        // On a mismatch both preferences are rewritten from the raw setting values (or the
        // default), taken before the non-positive fallback above.
        if (expectedTimeout != timeout) {
            LOG.debug("expectedTimeout != timeout " + "settingsAutoSynchInterval "+settingsAutoSynchInterval+"; settingsAutoSynchInterval.orElse((int) defaultTimeout) " + settingsAutoSynchInterval.orElse((int) defaultTimeout));
            PreferencesHelperProvider.get().setAutoSynchInterval(settingsAutoSynchInterval.orElse((int) defaultTimeout));
            PreferencesHelperProvider.get().setAutoSynchIntervalWithoutSubscription(settingsAutoSynchIntervalNoSubscription.orElse((int) defaultTimeout));
            LOG.debug("expectedTimeout != timeout " + "PreferencesHelperProvider.get().getAutoSynchInterval() " + PreferencesHelperProvider.get().getAutoSynchInterval());
        }
        // Looks for an ACTIVE event newer than timeout seconds ago; the match is only written to
        // the log.
        List<ActionEventEntity> actionEvents = ActionEventDao.getInstance().queryForAll();
        Integer finalTimeout = timeout;
        final Optional<ActionEventEntity> actionEventEntityOptional = Stream.ofNullable(actionEvents)
                .filter(value -> LocalDateTime.ofInstant(Instant.ofEpochMilli(value.getDate()), ZoneId.systemDefault())
                        .isAfter(LocalDateTime.now().minusSeconds(finalTimeout)))
                .filter(value -> value.getAction().equals(ActionEvent.ACTIVE.getActiveType()))
                .findFirst();
        LOG.debug(" actionEventEntityOptional.isPresent()" + actionEventEntityOptional.isPresent() + " actionEvents.isEmpty() " + actionEvents.isEmpty());
        try {
            // Every action event is deleted on each call, match or not; a delete failure is only
            // logged and the period is still returned.
            ActionEventDao.getInstance().deleteBuilder().delete();
        } catch (SQLException e) {
            LOG.error("on delete failed", e);
        }
        LOG.debug("return timeout " + timeout);
        return timeout;
    }

    /**
     * Runs lazily on first subscription, and cache() lets later subscribers share that single
     * outcome. Every outcome arrives as a SyncResult, never as an error: NOT_STARTED for a pause,
     * coordinator failure, disabled interval or other failure; BUSY when a sync already runs;
     * otherwise the coordinator's own result.
     */
    public Single<SyncResult> restartSync(FullSyncOrigin origin) {
        return Single.<SyncResult>create(emitter -> {
            long epoch = admit();
            // Negative epoch means paused; nothing was counted, so finishAdmitted must not be
            // called here.
            if (epoch < 0) {
                emitter.onSuccess(new SyncResult(NOT_STARTED, new IllegalStateException(
                    "Database reset is in progress")));
                return;
            }
            SyncCoordinator coordinator;
            try {
                coordinator = currentCoordinator.call();
            } catch (Exception error) {
                // Each admitted path below calls finishAdmitted once, so a pause can still
                // complete.
                finishAdmitted();
                emitter.onSuccess(new SyncResult(NOT_STARTED, error));
                return;
            }
            // Only the first state decides whether a sync is already running.
            coordinator.observeState().take(1).subscribe(state -> {
                boolean busy = state.phase != SyncRunningState.Phase.IDLE;
                try {
                    executor.execute(() -> {
                        try {
                            long delay = syncPeriod.call();
                            // When busy, BUSY was already emitted by the caller, so nothing more
                            // is sent and no run is scheduled.
                            if (delay <= 0) {
                                if (!busy) emitter.onSuccess(new SyncResult(NOT_STARTED,
                                    new IllegalStateException("Sync interval is disabled")));
                            } else if (busy) {
                                // Reschedules the periodic run without starting a sync; schedule
                                // replaces any pending run.
                                schedule(periodic, delay, epoch);
                            } else {
                                startSync(coordinator, origin, delay, epoch, emitter);
                            }
                        } catch (Exception error) {
                            if (busy) {
                                LOG.error("Failed to schedule next sync", error);
                            } else {
                                emitter.onSuccess(new SyncResult(NOT_STARTED, error));
                            }
                        } finally {
                            // The request counts as finished once this task body returns, whatever
                            // its outcome.
                            finishAdmitted();
                        }
                    });
                    // BUSY is sent straight away on the calling thread without waiting for the
                    // task.
                    if (busy) emitter.onSuccess(new SyncResult(BUSY, null));
                } catch (Exception error) {
                    // execute threw, e.g. RejectedExecutionException from a shut-down executor, so
                    // the task never runs and cannot finish the request itself.
                    finishAdmitted();
                    emitter.onSuccess(new SyncResult(NOT_STARTED, error));
                }
            }, error -> {
                finishAdmitted();
                emitter.onSuccess(new SyncResult(NOT_STARTED, error));
            });
        }).cache();
    }

    /**
     * Starts the full sync and schedules the next periodic run as soon as the main phase completes
     * or the sync ends, whichever comes first; the outcome goes to the emitter.
     */
    private void startSync(SyncCoordinator coordinator, FullSyncOrigin origin,
        long delay, long epoch, SingleEmitter<SyncResult> emitter) {
        SerialDisposable mainObserver = new SerialDisposable();
        // Guarantees the next run is scheduled only once across both triggers.
        AtomicBoolean scheduled = new AtomicBoolean();
        Runnable mainFinished = () -> {
            if (scheduled.compareAndSet(false, true)) {
                try {
                    schedule(periodic, delay, epoch);
                } catch (RuntimeException error) {
                    LOG.error("Failed to schedule next sync", error);
                }
            }
        };
        // On either outcome: stop watching state, schedule if not done yet, then emit; an error
        // becomes a FAILURE result.
        coordinator.requestFullSync(origin).subscribe(result -> {
            mainObserver.dispose();
            mainFinished.run();
            emitter.onSuccess(result);
        }, error -> {
            mainObserver.dispose();
            mainFinished.run();
            emitter.onSuccess(new SyncResult(FAILURE, error));
        });
        // If requestFullSync finished synchronously the observer is already disposed and no state
        // watch is made; otherwise the run is scheduled early once mainCompleted is seen.
        if (!mainObserver.isDisposed()) mainObserver.set(coordinator.observeState()
            .filter(state -> state.mainCompleted).take(1).subscribe(
                state -> mainFinished.run(),
                error -> LOG.error("Sync state observation failed", error)));
    }

    /**
     * SUCCESS and BUSY log at debug; any other status logs a warning with the cause as the
     * trailing throwable.
     */
    public static void logResult(FullSyncOrigin origin, SyncResult result) {
        if (result.status == SUCCESS) LOG.debug("Sync {} completed", origin);
        else if (result.status == BUSY) LOG.debug("Sync {} skipped: busy", origin);
        else LOG.warn("Sync {} finished with {}", origin, result.status, result.cause);
    }

    private synchronized void schedule(Runnable runnable, long initialDelaySec, long epoch) {
        // Dropped while paused or when the caller's epoch predates the latest reset.
        if (paused || epoch != resetEpoch) return;
        ScheduledFuture future = scheduledFutures.remove(runnable.getClass());
        if (null != future) {
            LOG.info("Cancelling previously scheduled runnable {}", runnable.getClass());
            future.cancel(false);
        }
        LOG.info("Scheduling runnable {} with initial delay {} sec", runnable.getClass(), initialDelaySec);
        // One-shot delay in seconds; repetition comes from the periodic task calling restartSync
        // again.
        scheduledFutures.put(runnable.getClass(), executor.schedule(wrap(runnable), initialDelaySec, TimeUnit.SECONDS));
    }

    private Runnable wrap(Runnable runnable) {
        // Runtime exceptions are logged here; otherwise they would be held in the ScheduledFuture,
        // which nothing reads, and go unseen.
        return () -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                LOG.error("Failed to run task. In normal situation it would " +
                        "lead to scheduler stop, but we are checking for it " + e);
            }
        };
    }
}
