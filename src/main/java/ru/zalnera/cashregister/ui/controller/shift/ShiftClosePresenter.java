/*
 * Drives the close-shift button through an attempt held by the shared ShiftCloseOwner, so the
 * button, progress and outcome follow that attempt rather than this object. bind and refresh read
 * the current context on the worker scheduler and attach to any attempt the owner already retains,
 * while click creates a new one. attach follows the attempt's phase stream and result, re-checks
 * the context, and hands both to finish, which shows the outcome once. Each callback lands on the
 * ui scheduler and checks the active flag and the attempt field, so work from a detached or
 * replaced attempt is dropped.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.Callable;

import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;
import ru.zalnera.cashregister.commons.utils.ShiftClosePhase;
import ru.zalnera.cashregister.commons.utils.ShiftCloseUploadResult;

/** UI state for closing a shift; running attempts are kept by {@link ShiftCloseOwner}. */
public final class ShiftClosePresenter {

    /**
     * Callbacks the presenter drives. isCurrent reports whether the screen still shows the given
     * coordinator and shift, and every stale-result check goes through it.
     */
    public interface View {
        boolean isCurrent(SyncCoordinator coordinator, String shiftId);
        void blocked(boolean value);
        void progress(ShiftClosePhase phase);
        void closed(boolean pendingUpload);
        void error(Throwable error, boolean terminal);
    }

    private final ShiftCloseOwner owner;
    /**
     * Supplies a fresh context on each call; it may throw, which the callers turn into a blocked
     * or error state.
     */
    private final Callable<ShiftCloseOwner.Context> current;
    private final Scheduler worker;
    private final Scheduler ui;
    private final View view;
    /**
     * Holds every subscription of the current binding. It is replaced in bind because a disposed
     * CompositeDisposable disposes anything added to it later.
     */
    private CompositeDisposable observers = new CompositeDisposable();
    private ShiftCloseOwner.Context context;
    private ShiftCloseOwner.Attempt attempt;
    private boolean active;
    private boolean blocked;
    /**
     * True from click until the attempt is attached or preparation fails, so refresh does not
     * attach a retained attempt mid-request.
     */
    private boolean requestPending;

    ShiftClosePresenter(ShiftCloseOwner owner, Callable<ShiftCloseOwner.Context> current,
                        Scheduler worker, Scheduler ui, View view) {
        this.owner = owner;
        this.current = current;
        this.worker = worker;
        this.ui = ui;
        this.view = view;
    }

    public void bind() {
        if (active) return;
        active = true;
        // A fresh container lets bind work again after detach has disposed the old one.
        observers = new CompositeDisposable();
        refresh();
    }

    /**
     * Reads the context off the ui thread, then on the ui thread either keeps the current
     * attachment, reattaches to an attempt the owner still holds, or just unblocks the button. A
     * failed read clears the context and blocks the button.
     */
    public void refresh() {
        if (!active) return;
        observers.add(Single.fromCallable(current).subscribeOn(worker).observeOn(ui).subscribe(value -> {
            if (requestPending || !view.isCurrent(value.coordinator, value.shiftId)) return;
            // Same context and an attempt that still matches it: the existing subscriptions are
            // already correct.
            if (context != null && context.same(value) && attempt != null
                    && attempt.matches(value)) return;
            if (context != null && !context.same(value)) {
                // The context changed: drop the observed attempt and its displayed progress.
                observers.clear();
                attempt = null;
                view.progress(null);
            }
            context = value;
            // An attempt the owner retained from an earlier presenter is picked up here, so
            // progress resumes after the screen is rebuilt.
            ShiftCloseOwner.Attempt retained = owner.find(value);
            if (retained != null) attach(retained);
            else setBlocked(false);
        }, error -> { context = null; setBlocked(true); }));
    }

    /**
     * Blocks the button and shows CLOSING at once, before the context is read off the ui thread.
     */
    public void click() {
        if (!active || blocked || requestPending) return;
        requestPending = true;
        // Captured so a context that changes between the click and the read rejects the request
        // instead of closing a different shift.
        ShiftCloseOwner.Context expected = context;
        setBlocked(true);
        view.progress(ShiftClosePhase.CLOSING);
        observers.add(Single.fromCallable(current).subscribeOn(worker).observeOn(ui)
                .subscribe(value -> {
                    try {
                        if (expected != null && !expected.same(value))
                            throw new IllegalStateException("Shift close context changed");
                        if (!view.isCurrent(value.coordinator, value.shiftId))
                            throw new IllegalStateException("Displayed shift changed");
                        context = value;
                        attach(owner.create(value));
                    } catch (Exception error) {
                        preparationFailed(error);
                    }
        }, this::preparationFailed));
    }

    /**
     * Failures before an attempt exists are shown as non-terminal errors, and the button is
     * enabled again.
     */
    private void preparationFailed(Throwable error) {
        requestPending = false;
        view.progress(null);
        setBlocked(false);
        view.error(error, false);
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * The button stays blocked for the whole attempt unless it ended in a safe failure. Phases are
     * followed only for a running attempt on the shown shift.
     */
    private void attach(ShiftCloseOwner.Attempt value) {
        requestPending = false;
        attempt = value;
        setBlocked(!value.safeFailure());
        if (!value.terminal && uiMatches(value)) {
            view.progress(ShiftClosePhase.CLOSING);
            observers.add(value.phases().observeOn(ui).subscribe(phase -> {
                // A phase is shown only if this is still the attached attempt and the screen still
                // shows its shift.
                if (active && attempt == value && uiMatches(value)) view.progress(phase);
            }, error -> { /* phase stream errors are ignored */ }));
        }
        // Both success and error re-read the context before finish. If that second read fails,
        // finish gets valid=false and shows nothing.
        observers.add(value.result.flatMap(result -> validate(value)
                .map(valid -> new Delivery(result, valid)))
                .observeOn(ui).subscribe(delivery ->
                        finish(value, delivery.result, null, delivery.valid), error ->
                        observers.add(validate(value).observeOn(ui)
                                .subscribe(valid -> finish(value, null, error, valid),
                                        ignored -> finish(value, null, error, false)))));
    }

    /**
     * Reads the context on the worker scheduler, since the supplier opens a database session.
     */
    private Single<Boolean> validate(ShiftCloseOwner.Attempt value) {
        return Single.fromCallable(() -> value.matches(current.call())).subscribeOn(worker);
    }

    /**
     * Pairs the upload result with the validity check so both reach the ui thread together.
     */
    private static final class Delivery {
        final ShiftCloseUploadResult result;
        final boolean valid;

        Delivery(ShiftCloseUploadResult result, boolean valid) {
            this.result = result;
            this.valid = valid;
        }
    }

    /**
     * Shows the result of the attached attempt at most once and sets the button's final state.
     */
    private void finish(ShiftCloseOwner.Attempt value, ShiftCloseUploadResult result, Throwable error,
                        boolean valid) {
        if (!active || attempt != value) return;
        // An outcome is valid only if the context still matches and the screen still shows the
        // attempt's shift.
        valid = valid && uiMatches(value);
        view.progress(null);
        setBlocked(valid && !value.safeFailure());
        // Clearing the context makes the next refresh rebind from the owner.
        if (!valid) { context = null; return; }
        // When claimPresentation returns false, nothing more is shown.
        if (!value.claimPresentation()) return;
        // A safe failure is handed back to the owner before it is shown.
        if (value.safeFailure()) owner.releaseSafe(value);
        // A shift closed locally counts as success. pendingUpload is true when the upload did not
        // complete; otherwise the result's error, or the stream error when there is no result, is
        // shown.
        if (result != null && ShiftCloseOwner.closedLocally(result)) {
            view.closed(!ShiftCloseOwner.uploaded(result));
        } else {
            view.error(result == null ? error : result.error, !value.safeFailure());
        }
    }

    private boolean uiMatches(ShiftCloseOwner.Attempt value) {
        // Prefers the shift id from the attempt's outcome over the one it was started with.
        String id = value.outcome != null && value.outcome.shiftId != null
                ? value.outcome.shiftId : value.context.shiftId;
        return view.isCurrent(value.context.coordinator, id);
    }

    /**
     * Disposes every subscription. Attempts kept by the owner go on running, and bind plus refresh
     * can reattach to them later.
     */
    public void detach() {
        active = false;
        requestPending = false;
        observers.dispose();
        context = null;
        attempt = null;
        view.progress(null);
    }

    private void setBlocked(boolean value) {
        blocked = value;
        view.blocked(value);
    }
}
