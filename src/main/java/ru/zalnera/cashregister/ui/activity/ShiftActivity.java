/*
 * Runs the cash shift screen: statistics, cash in and out, a numpad and the coordinated shift
 * close. onCreate builds a ViewModel and refreshes it on a new thread, once at start and again on
 * every ShiftUpdateEvent. onShow wires the buttons and bus events and creates a
 * ShiftClosePresenter whose View callbacks drive a LoadingActivity, dialogs and the closeBlocked
 * stream. The presenter stays bound only while this screen, its close dialog or its own progress
 * screen is in front; activity changes re-check this. updateScreens rebuilds the fragments and
 * records displayedShiftId, which the presenter uses to tell whether its results still apply.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;
import ru.zalnera.cashregister.commons.utils.ShiftClosePhase;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.PlainEvent;
import ru.zalnera.cashregister.ui.bus.event.ShiftUpdateEvent;
import ru.zalnera.cashregister.ui.bus.event.ShowNumpadEvent;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.controller.shift.ShiftClosePresenter;
import ru.zalnera.cashregister.ui.controller.shift.ShiftCloseRuntime;
import ru.zalnera.cashregister.ui.dialog.Dialog;
import ru.zalnera.cashregister.ui.widget.controls.ArcMenuButton;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;

public class ShiftActivity extends Activity {

    private static final Logger LOG = LoggerFactory.getLogger(ShiftActivity.class);

    private ArcMenuButton menuBtn;
    private CloseButton closeBtn;

    private Fragment statisticFragment;
    private Fragment rightFragment;
    private ShiftClosePresenter closePresenter;
    private String closeProgressId;
    private String displayedShiftId;
    private boolean destroying;
    private boolean changingCloseProgress;
    private boolean confirmingClose;
    /**
     * Starts at false, so any subscriber gets a value at once. toSerialized lets callbacks from
     * different threads push into it without overlapping.
     */
    private final Subject<Boolean> closeBlocked = BehaviorSubject.createDefault(false).toSerialized();

    private Fragment entryPayFragment;
    private Fragment numpadFragment;

    private ViewModel viewModel;

    private ShiftActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static void show(StackPane container) {
        new ShiftActivity(container).performCreate();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        viewModel = new ViewModel();

        Observable<ShiftUpdateEvent> shiftUpdatedObservable = getBus().toObservable(ShiftUpdateEvent.class);
        // Observable.just(true) sets off one refresh right away, before any update event. Each
        // refresh runs on a fresh thread, so the DAO and cash register queries never block the
        // thread that posted the event.
        watch(Observable.merge(Observable.just(true), shiftUpdatedObservable)
                .observeOn(Schedulers.newThread())
                .subscribe(t -> viewModel.refresh()));
    }

    @Override
    public void onShow() {
        super.onShow();

        menuBtn = (ArcMenuButton) findNodeById("menuBtn");
        menuBtn.setOnAction(event -> MenuActivity.show(this, MainScrState.SHIFTS));

        closeBtn = (CloseButton) findNodeById("closeBtn");
        closeBtn.setOnAction(event -> finish());

        watch(getBus().toPlainObservable("incomeMoney")
                .subscribe(event -> {
                    // Money buttons are disabled first, then the entry form opens in income mode.
                    // The outcome handler below differs only in putting income=false.
                    getBus().postPlain("disableMoneyButtons");

                    entryPayFragment = getFragmentManager().add(new Fragment((Pane) findNodeById("shiftBodyContainer"), "fxml/shift/EntryPayFragment"))
                            .putExtras(new Bundle().putBoolean("income", true));
                }));

        watch(getBus().toPlainObservable("outcomeMoney")
                .subscribe(event -> {
                    getBus().postPlain("disableMoneyButtons");

                    entryPayFragment = getFragmentManager().add(new Fragment((Pane) findNodeById("shiftBodyContainer"), "fxml/shift/EntryPayFragment"))
                            .putExtras(new Bundle().putBoolean("income", false));
                }));

        watch(getBus().toObservable(ShowNumpadEvent.class).subscribe(this::showNumpad));

        // Closing the entry form also removes any numpad and nulls both references. showNumpad
        // opens a new numpad only while numpadFragment is null.
        watch(getBus().toPlainObservable("entryPayClose")
                .subscribe(plainEvent -> {
                    if (entryPayFragment != null) {
                        getFragmentManager().remove(entryPayFragment);
                        entryPayFragment = null;
                    }

                    if (numpadFragment != null) {
                        getFragmentManager().remove(numpadFragment);
                        numpadFragment = null;
                    }
                }));

        closePresenter = ShiftCloseRuntime.presenter(JavaFxScheduler.platform(), new ShiftClosePresenter.View() {
            // A presenter result is applied only if it comes from the sync coordinator that is
            // current now and names the shift on screen. A null shift id, no displayed shift, or
            // an IllegalStateException from the coordinator lookup all count as not current.
            @Override public boolean isCurrent(SyncCoordinator coordinator, String shiftId) {
                try {
                    return coordinator == JavaFxDbHelper.currentSyncCoordinator()
                            && shiftId != null
                            && shiftId.equals(displayedShiftId);
                } catch (IllegalStateException unavailable) {
                    return false;
                }
            }
            @Override public void blocked(boolean enabled) { closeBlocked.onNext(enabled); }
            @Override public void progress(ShiftClosePhase phase) { renderCloseProgress(phase); }
            // Posting ShiftUpdateEvent refreshes the ViewModel and rebuilds the fragments. A
            // dialog appears only when the shift closed but the upload failed.
            @Override public void closed(boolean uploadFailed) {
                getBus().post(new ShiftUpdateEvent());
                if (uploadFailed) closeMessage("Смена закрыта, но не удалось отправить документы на сервер.");
            }
            @Override public void error(Throwable error, boolean ambiguous) {
                LOG.error("Coordinated shift close failed", error);
                // The ambiguous case wins over the error text. A null error or a null message
                // falls back to the generic failure text.
                closeMessage(ambiguous
                        ? "Не удалось однозначно завершить закрытие смены. Повторное автоматическое закрытие не выполняется."
                        : error != null && error.getMessage() != null ? error.getMessage() : "Не удалось закрыть смену.");
            }
        });
        // Every change of the front activity re-checks whether the presenter should stay bound.
        // This is delivered on the JavaFX thread, where the other close state is changed.
        watch(ActivityManager.INSTANCE.getOnChangeProcessor()
                .observeOn(JavaFxScheduler.platform())
                .subscribe(change -> updateCloseVisibility()));
        closePresenter.bind();

        // The first updateScreens runs here, after closeBtn is found and the presenter exists,
        // because it uses both. Later runs are moved to the JavaFX thread by observeOn, since they
        // touch the scene.
        updateScreens();
        watch(getBus().toObservable(ShiftUpdateEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.platform())
                .subscribe(update -> updateScreens()));
    }

    /**
     * confirmingClose stops a second dialog while one is open. While it is set,
     * updateCloseVisibility keeps the presenter bound even if another activity is in front. Both
     * buttons clear it, and only the positive one starts the close, and only when a presenter
     * exists.
     */
    public void confirmCoordinatedClose() {
        if (confirmingClose || isCloseBlocked()) return;
        confirmingClose = true;
        showDialog(new Dialog.Builder().setTitle("Закрытие смены").setBody("Вы уверены что хотите закрыть смену?")
                .setNegativeBtn("ОТМЕНА", ignored -> confirmingClose = false)
                .setPositiveBtn("ДА", ignored -> { if (closePresenter != null) closePresenter.click(); confirmingClose = false; })
                .build());
    }
    public boolean isCloseBlocked() { return closePresenter != null && closePresenter.isBlocked(); }
    /**
     * hide() keeps callers from pushing values, and distinctUntilChanged drops repeats. Being a
     * BehaviorSubject, it gives each new subscriber the latest state.
     */
    public Observable<Boolean> observeCloseBlocked() { return closeBlocked.hide().distinctUntilChanged(); }
    private void updateCloseVisibility() {
        // The method returns early during destruction and while renderCloseProgress opens or
        // finishes the progress screen. Those steps change the front activity and would otherwise
        // feed back into bind and detach.
        if (destroying || changingCloseProgress || closePresenter == null) return;
        Activity current = ActivityManager.INSTANCE.getCurrent();
        if (current == this) confirmingClose = false;
        // The presenter stays bound in three cases: a close dialog is pending, this screen is in
        // front, or the front activity is the LoadingActivity whose id is closeProgressId. Any
        // other front activity, such as the menu, detaches it.
        if (confirmingClose || current == this || (current instanceof LoadingActivity
                && closeProgressId != null && current.getId().equals(closeProgressId))) closePresenter.bind();
        else closePresenter.detach();
    }
    private void renderCloseProgress(ShiftClosePhase phase) {
        changingCloseProgress = true;
        try {
            // A null phase means progress has ended. The stored progress screen is finished if the
            // manager still knows it, and the id is cleared first so a later phase opens a new
            // one.
            if (phase == null) {
                String id = closeProgressId; closeProgressId = null;
                Activity progress = id == null ? null : ActivityManager.INSTANCE.get(id);
                if (progress != null) progress.finish();
            } else {
                // UPLOADING gets the upload text and every other phase the printing text. The
                // first phase opens the LoadingActivity and keeps its id, and later phases only
                // change its text.
                String text = phase == ShiftClosePhase.UPLOADING ? "Отправка документов на сервер…" : "Печатается чек";
                if (closeProgressId == null) closeProgressId = LoadingActivity.show(getParentPane(), text);
                else LoadingActivity.updateText(closeProgressId, text);
            }
        } finally { changingCloseProgress = false; }
    }
    private void closeMessage(String text) {
        showDialog(new Dialog.Builder().setTitle("Закрытие смены").setBody(text).setPositiveBtn("ОК", ignored -> {}).build());
    }
    @Override
    public void onDestroy() {
        // destroying is set before the detach and before the superclass teardown. Activity changes
        // fired during teardown then cannot bind the presenter again.
        destroying = true;
        if (closePresenter != null) closePresenter.detach();
        super.onDestroy();
    }

    private void updateScreens() {
        Shift localShift = ShiftsDao.getInstance().getCurrentShift();
        // displayedShiftId is updated before the presenter refresh, so isCurrent already compares
        // against the shift now in the database.
        displayedShiftId = localShift == null ? null : localShift.getId();
        if (closePresenter != null) closePresenter.refresh();
        boolean shiftOpen = ShiftUtils.isSoftShiftOpen(localShift);
        // Both the statistics and the right fragments are removed and added again on every update.
        // Only an open shift shows closeBtn and frag_shift_right; otherwise the advice fragment is
        // shown.
        if (statisticFragment != null) getFragmentManager().remove(statisticFragment);
        statisticFragment = getFragmentManager().add(new Fragment((Pane) findNodeById("shiftBodyContainer"), "fxml/shift/StatisticFragment")
                .putExtras(new Bundle().putBoolean("SHIFT_OPEN", shiftOpen)));

        if (rightFragment != null) getFragmentManager().remove(rightFragment);
        if (shiftOpen) {
            closeBtn.setVisible(true);
            rightFragment = getFragmentManager()
                    .add(new Fragment((Pane) findNodeById("rightContainer"), "fxml/shift/frag_shift_right")
                    .putExtras(getExtra()));
        } else {
            closeBtn.setVisible(false);
            rightFragment = getFragmentManager()
                    .add(new Fragment((Pane) findNodeById("rightContainer"), "fxml/shift/frag_shift_advice")
                    .putExtras(getExtra()));
        }
    }

    @Override
    protected String getLayoutXml() {
        return "fxml/shift/scr_shift";
    }

    private void showNumpad(@NotNull ShowNumpadEvent event) {
        // Only one numpad at a time. The menu button is hidden while it is shown, and the event's
        // dot, value and formatter settings go in as extras.
        if (numpadFragment == null) {
            menuBtn.setVisible(false);

            numpadFragment = getFragmentManager().add(new Fragment((Pane) findNodeById("rightContainer"), "fxml/shift/ShiftNumpadRight", true)
                    .putExtras(new Bundle()
                            .putBoolean("EXTRA_DOT_ENABLE", event.dotEnable)
                            .putString("EXTRA_VALUE", event.value)
                            .putBoolean("EXTRA_ENABLE_AMOUNT_FORMATTER", event.withAmountFormatter)));

            // When the numpad is destroyed, the menu button comes back and "deleteArrow" is
            // posted. The fragment is removed only if entryPayClose has not already removed it and
            // cleared the reference.
            watch(numpadFragment.onDestroyed().subscribe(v -> {
                menuBtn.setVisible(true);
                getBus().post(new PlainEvent("deleteArrow"));

                if (numpadFragment != null) {
                    getFragmentManager().remove(numpadFragment);
                    numpadFragment = null;
                }
            }));
        }
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Holds one BehaviorSubject per shift sum plus the current shift and connection state, so a
     * late subscriber gets the last value. A sum is -1 when no shift is open and LOADING_VALUE
     * while it is being computed. Every getter adds distinctUntilChanged.
     */
    public static class ViewModel {
        private Subject<Shift> localShiftSubject = BehaviorSubject.create();

        private Subject<Long> startCashSumSubject = BehaviorSubject.create();
        private Subject<Long> currentCashSumSubject = BehaviorSubject.create();
        private Subject<Long> sellCashSumSubject = BehaviorSubject.create();
        private Subject<Long> refundCashSumSubject = BehaviorSubject.create();
        private Subject<Long> sellCardSumSubject = BehaviorSubject.create();
        private Subject<Long> refundCardSumSubject = BehaviorSubject.create();
        private Subject<Long> incomeCashSumSubject = BehaviorSubject.create();
        private Subject<Long> outcomeCashSumSubject = BehaviorSubject.create();

        private Subject<Boolean> isCashRegisterConnectedSubject = BehaviorSubject.create();

        public static final long LOADING_VALUE = -2L;

        private void refresh() {
            Shift localShift = ShiftsDao.getInstance().getCurrentShift();

            // With no open shift, all eight sums become -1 and no shift is emitted, so
            // getLocalShift keeps its last value.
            if (!ShiftUtils.isSoftShiftOpen(localShift)) {
                currentCashSumSubject.onNext(-1L);
                sellCashSumSubject.onNext(-1L);
                sellCardSumSubject.onNext(-1L);
                incomeCashSumSubject.onNext(-1L);
                outcomeCashSumSubject.onNext(-1L);
                refundCashSumSubject.onNext(-1L);
                refundCardSumSubject.onNext(-1L);
                startCashSumSubject.onNext(-1L);
            } else {
                setLoading();
                localShiftSubject.onNext(localShift);

                // If a CashRegisterException is thrown midway, the sums already emitted keep their
                // values and the rest stay at LOADING_VALUE.
                try {
                    long currentCashTotalSum = ShiftUtils.getCurrentMoneyTotalSum();
                    currentCashSumSubject.onNext(currentCashTotalSum);

                    long cashSellTotalSum = ShiftUtils.getCashSellTotalSum();
                    sellCashSumSubject.onNext(cashSellTotalSum);

                    long cashRefundTotalSum = ShiftUtils.getCashRefundTotalSum();
                    refundCashSumSubject.onNext(cashRefundTotalSum);

                    long incomeTotalSum = ShiftUtils.getIncomeTotalSum();
                    incomeCashSumSubject.onNext(incomeTotalSum);

                    long outcomeTotalSum = ShiftUtils.getOutcomeTotalSum();
                    outcomeCashSumSubject.onNext(outcomeTotalSum);

                    long cashSellCardTotalSum = ShiftUtils.getCardSellTotalSum();
                    sellCardSumSubject.onNext(cashSellCardTotalSum);

                    long cashRefundCardTotalSum = ShiftUtils.getCardRefundTotalSum();
                    refundCardSumSubject.onNext(cashRefundCardTotalSum);

                    // The opening cash is worked back from the current total. For example, current
                    // 10000, cash sales 5000, income 2000, cash refunds 1000 and outcome 500 give
                    // 10000 - 5000 - 2000 + 1000 + 500 = 4500.
                    long startCashTotalSum = currentCashTotalSum - cashSellTotalSum
                            - incomeTotalSum + cashRefundTotalSum + outcomeTotalSum;

                    startCashSumSubject.onNext(startCashTotalSum);
                } catch (CashRegisterException e) {
                    LOG.error("Can't get cash register instance", e);

                    isCashRegisterConnectedSubject.onNext(false);
                }
            }

            // Runs whether or not a shift is open, so this value replaces any false set in the
            // catch above. If the holder throws, false is published.
            try {
                isCashRegisterConnectedSubject.onNext(CashRegisterHolder.getInstance2().isConnected());
            } catch (CashRegisterException e) {
                LOG.error("Can't get cash register instance", e);

                isCashRegisterConnectedSubject.onNext(false);
            }
        }

        private void setLoading() {
            currentCashSumSubject.onNext(LOADING_VALUE);
            sellCashSumSubject.onNext(LOADING_VALUE);
            sellCardSumSubject.onNext(LOADING_VALUE);
            incomeCashSumSubject.onNext(LOADING_VALUE);
            outcomeCashSumSubject.onNext(LOADING_VALUE);
            refundCashSumSubject.onNext(LOADING_VALUE);
            refundCardSumSubject.onNext(LOADING_VALUE);
            startCashSumSubject.onNext(LOADING_VALUE);
        }

        public Observable<Shift> getLocalShift() {
            // Repeats are checked with Shift.equals, so a shift object that is equal to the last
            // one is not emitted again.
            return localShiftSubject.distinctUntilChanged();
        }

        public Observable<Long> getStartCashSum() {
            return startCashSumSubject.distinctUntilChanged();
        }

        public Observable<Long> getCurrentCashSum() {
            return currentCashSumSubject.distinctUntilChanged();
        }

        public Observable<Boolean> isCashRegisterConnected() {
            return isCashRegisterConnectedSubject.distinctUntilChanged();
        }

        public Observable<Long> getSellCashSum() {
            return sellCashSumSubject.distinctUntilChanged();
        }

        public Observable<Long> getRefundCashSum() {
            return refundCashSumSubject.distinctUntilChanged();
        }

        public Observable<Long> getSellCardSum() {
            return sellCardSumSubject.distinctUntilChanged();
        }

        public Observable<Long> getRefundCardSum() {
            return refundCardSumSubject.distinctUntilChanged();
        }

        public Observable<Long> getIncomeCashSum() {
            return incomeCashSumSubject.distinctUntilChanged();
        }

        public Observable<Long> getOutcomeCashSum() {
            return outcomeCashSumSubject.distinctUntilChanged();
        }
    }
}
