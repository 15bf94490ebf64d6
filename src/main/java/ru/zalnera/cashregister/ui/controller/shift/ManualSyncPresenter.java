/*
 * Drives a manual full-sync button. Every 5 seconds on the timer scheduler it asks the Callable
 * for the current SyncCoordinator and binds to that coordinator's state stream. While the
 * coordinator is idle it queries manual availability, and it enables the view only when active,
 * available, not busy and not requesting. start and stop bracket its life, and every callback is
 * observed on the ui scheduler, so the flags are changed from that one scheduler. A coordinator
 * can be swapped out, so each callback compares identities and drops answers from one that is no
 * longer bound or current.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.SerialDisposable;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.ManualSyncAvailability;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncRunningState;

final class ManualSyncPresenter {

    interface View {
        void setEnabled(boolean enabled);
        void setProgress(boolean active);
        void refreshCounters();
        void showBusy();
        void showError(Throwable error);
    }

    /**
     * May throw when no coordinator exists; every caller treats that as unavailable rather than as
     * an error.
     */
    private final Callable<SyncCoordinator> current;
    private final Scheduler ui;
    private final Scheduler timer;
    private final View view;
    /**
     * A SerialDisposable disposes its previous subscription whenever a new one, or null, is set;
     * this is how detach and rebinding cancel old streams.
     */
    private final SerialDisposable stateObserver = new SerialDisposable();
    private final SerialDisposable availabilityObserver = new SerialDisposable();
    private CompositeDisposable observers;
    private SyncCoordinator bound;
    private boolean active;
    private boolean available;
    /**
     * Starts true, so the button stays disabled until a bound coordinator reports IDLE.
     */
    private boolean busy = true;
    /**
     * Set while an availability query is in flight, so polling ticks start no overlapping queries.
     */
    private boolean checking;
    /**
     * True from an accepted click until finish; while set, the button stays disabled and no
     * availability checks run.
     */
    private boolean requesting;

    ManualSyncPresenter(Callable<SyncCoordinator> current, Scheduler ui, Scheduler timer, View view) {
        this.current = current;
        this.ui = ui;
        this.timer = timer;
        this.view = view;
    }

    /**
     * A repeated start is ignored; the first refresh runs at once, then ticks start after 5
     * seconds and repeat every 5 seconds.
     */
    void start() {
        if (active)
            return;
        active = true;
        observers = new CompositeDisposable();
        refresh();
        observers.add(Observable.interval(5, 5, TimeUnit.SECONDS, timer)
                .observeOn(ui)
                .subscribe(tick -> refresh()));
    }

    void stop() {
        if (!active)
            return;
        active = false;
        // This also disposes any sync request added by click, so its result never reaches finish.
        observers.dispose();
        detach();
        // A pending request's completion is ignored by the active check in finish.
        if (requesting)
            view.setProgress(false);
        requesting = false;
    }

    boolean isRequesting() {
        return requesting;
    }

    /**
     * Resets to the disabled state, with busy set to true, until a coordinator reports IDLE again.
     */
    private void detach() {
        stateObserver.set(null);
        availabilityObserver.set(null);
        bound = null;
        checking = false;
        available = false;
        busy = true;
        renderEnabled();
    }

    private void refresh() {
        if (!active)
            return;
        SyncCoordinator coordinator;
        try {
            coordinator = current.call();
        } catch (Exception unavailable) {
            detach();
            return;
        }
        // Coordinators are compared by identity; the same one keeps its subscriptions and only
        // rechecks availability.
        if (coordinator != bound) {
            detach();
            bound = coordinator;
            stateObserver.set(coordinator.observeState()
                    .observeOn(ui)
                    .subscribe(state -> {
                        // Emissions from a coordinator that has since been replaced, or that
                        // arrive after stop, are dropped.
                        if (!active || bound != coordinator)
                            return;
                        // Any phase other than IDLE counts as busy and cancels a pending
                        // availability query.
                        busy = state.phase != SyncRunningState.Phase.IDLE;
                        if (busy) {
                            available = false;
                            availabilityObserver.set(null);
                            checking = false;
                        }
                        renderEnabled();
                        if (!busy)
                            checkAvailability();
                    }, error -> detach()));
            view.refreshCounters();
        }
        checkAvailability();
    }

    private void checkAvailability() {
        if (!active || bound == null || busy || checking || requesting)
            return;
        SyncCoordinator coordinator = bound;
        checking = true;
        availabilityObserver.set(coordinator.manualAvailability()
                .observeOn(ui)
                .subscribe(value -> {
                    if (!active || bound != coordinator)
                        return;
                    checking = false;
                    // If the Callable now returns a different coordinator, the answer is discarded
                    // and refresh rebinds instead.
                    if (!isCurrent(coordinator)) {
                        refresh();
                        return;
                    }
                    available = value.status == ManualSyncAvailability.Status.AVAILABLE;
                    renderEnabled();
                }, error -> {
                    checking = false;
                    available = false;
                    renderEnabled();
                }));
    }

    void click() {
        if (!active || requesting || busy || !available)
            return;
        // Disable immediately.
        requesting = true;
        available = false;
        renderEnabled();
        view.setProgress(true);
        SyncCoordinator coordinator;
        try {
            coordinator = current.call();
        } catch (Exception unavailable) {
            // With no coordinator the outcome is NOT_STARTED; the null coordinator makes finish
            // show the error regardless.
            finish(null, new SyncResult(SyncResult.Status.NOT_STARTED, unavailable));
            return;
        }
        // Added to observers so that stop disposes the pending request.
        observers.add(coordinator.requestFullSync(FullSyncOrigin.MANUAL)
                .observeOn(ui)
                .subscribe(result -> finish(coordinator, result),
                        error -> finish(coordinator, new SyncResult(SyncResult.Status.FAILURE, error))));
    }

    private void finish(SyncCoordinator coordinator, SyncResult result) {
        if (!active)
            return;
        requesting = false;
        view.setProgress(false);
        available = false;
        // Results are shown only for a coordinator that is still current; FAILURE refreshes
        // counters as well as showing the error, while NOT_STARTED only shows it.
        if (coordinator == null || isCurrent(coordinator)) {
            switch (result.status) {
                case SUCCESS:
                    view.refreshCounters();
                    break;
                case BUSY:
                    view.showBusy();
                    break;
                case FAILURE:
                    view.showError(result.cause);
                    view.refreshCounters();
                    break;
                case NOT_STARTED:
                    view.showError(result.cause);
                    break;
                default:
                    break;
            }
        }
        renderEnabled();
        // requesting is now false, so this refresh can query availability again and re-enable the
        // button.
        refresh();
    }

    private boolean isCurrent(SyncCoordinator coordinator) {
        try {
            return current.call() == coordinator;
        } catch (Exception unavailable) {
            return false;
        }
    }

    private void renderEnabled() {
        view.setEnabled(active && available && !busy && !requesting);
    }
}
