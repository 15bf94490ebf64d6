/*
 * Fills the shift statistics panel with sums from the activity's view model, prints the X report
 * and runs manual sync with counters of documents not yet synced. Sums and the connection flag
 * come from view-model streams set up in onCreate. Manual sync is built on the first onShow, and
 * its presenter is started or stopped whenever the pane's children or the current activity change.
 * Counter reads run on the io scheduler inside a session operation and are applied on the FX
 * thread only if the database coordinator has not changed.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import io.reactivex.Single;
import io.reactivex.disposables.Disposables;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.LastSync;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.commons.utils.DateUtils;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;
import ru.zalnera.cashregister.ui.activity.LoadingActivity;
import ru.zalnera.cashregister.ui.activity.ShiftActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.controller.AlertUtils;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class ShiftLeftFragController extends Controller {

    public static final String SHIFT_OPEN = "SHIFT_OPEN";

    @FXML
    private Label sellCashView;
    @FXML
    private Label sellCardView;
    @FXML
    private Label refundCashView;
    @FXML
    private Label refundCardView;
    @FXML
    private Label incomeCashView;
    @FXML
    private Label outcomeCashView;
    @FXML
    private Button printXreportBtn;

    @FXML
    private HBox unsyncedCloudDocs;
    @FXML
    private Label unsyncedCloudDocsCount;
    @FXML
    private HBox unsyncedOfdDocs;
    @FXML
    private Label unsyncedOfdDocsCount;
    @FXML
    private Label syncDate;
    @FXML
    private Button manualSyncButton;
    @FXML
    private AnchorPane statisticsRoot;
    /**
     * Created on the first onShow, so it is null before that.
     */
    private ManualSyncPresenter manualSync;
    /**
     * Holds only the latest counter read; setting a new one disposes the previous one, so an older
     * read never overwrites a newer one.
     */
    private final SerialDisposable syncRefresh = new SerialDisposable();
    /**
     * Label text taken from the FXML before any count is appended, so counts replace rather than
     * pile up.
     */
    private String cloudCountPrefix;
    private String ofdCountPrefix;
    /**
     * Set in onDestroy so late listener, activity-change and counter callbacks do nothing.
     */
    private boolean destroyed;
    @FXML
    private Label syncError;
    @FXML
    private HBox syncInfoContainer;

    private static final Logger LOG = LoggerFactory.getLogger(ShiftLeftFragController.class);

    PreferencesHelper preferencesHelper;

    /**
     * Read once in onCreate and used to refuse the X report. The counter read queries preferences
     * again each time.
     */
    private boolean isBan = false;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        preferencesHelper = PreferencesHelperProvider.get();

        isBan = preferencesHelper.isBan();

        ShiftActivity.ViewModel vm = ((ShiftActivity) fragment.getActivity()).getViewModel();

        // The shift lookup and the open-flag mapping run on the io scheduler; the X report button
        // is enabled only while the shift is open.
        watch(
                vm.getLocalShift()
                        .subscribeOn(Schedulers.io())
                        .map(ShiftUtils::isSoftShiftOpen)
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(isShiftOpened -> printXreportBtn.setDisable(!isShiftOpened))
        );

        watch(
                vm.getSellCashSum()
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(sellCashSum -> setSumItem(sellCashSum, sellCashView))
        );

        watch(
                vm.getRefundCashSum()
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(refundCashSum -> setSumItem(refundCashSum, refundCashView))
        );

        watch(
                vm.getSellCardSum()
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(sellCardSum -> setSumItem(sellCardSum, sellCardView))
        );

        watch(
                vm.getRefundCardSum()
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(refundCardSum -> setSumItem(refundCardSum, refundCardView))
        );

        watch(
                vm.getIncomeCashSum()
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(incomeCashSum -> setSumItem(incomeCashSum, incomeCashView))
        );

        watch(
                vm.getOutcomeCashSum()
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(outcomeCashSum -> setSumItem(outcomeCashSum, outcomeCashView))
        );

        // Shows the disconnection dialog only for a false value; true is ignored.
        watch(
                vm.isCashRegisterConnected()
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(this::showCashRegisterDisconnectedError)
        );
    }

    @Override
    public void onShow() {
        super.onShow();
        // Setup runs once per controller; later onShow calls only recompute visibility.
        if (manualSync == null) {
            cloudCountPrefix = unsyncedCloudDocsCount.getText();
            ofdCountPrefix = unsyncedOfdDocsCount.getText();
            // Gets the coordinator through a method reference, so each call sees the database
            // currently open.
            manualSync = new ManualSyncPresenter(JavaFxDbHelper::currentSyncCoordinator,
                    JavaFxScheduler.platform(), Schedulers.computation(), new ManualSyncPresenter.View() {
                @Override
                public void setEnabled(boolean value) {
                    manualSyncButton.setDisable(!value);
                }

                @Override
                public void setProgress(boolean value) {
                    if (value) showProgress();
                    else hideProgress();
                }

                @Override
                public void refreshCounters() {
                    renderSync();
                }

                @Override
                public void showBusy() {
                    showSyncMessage("Синхронизация уже выполняется");
                }

                @Override
                public void showError(Throwable cause) {
                    LOG.warn("Manual sync failed", cause);
                    showSyncMessage("Не удалось выполнить синхронизацию. Попробуйте позже.");
                }
            });
            watch(syncRefresh);
            // Any push or pop of panes in the parent re-evaluates whether the statistics panel is
            // on top.
            ListChangeListener<Node> fragmentListener = change ->
                    updateManualVisibility();
            fragment.parentPane.getChildren().addListener(fragmentListener);
            // The listener removal is passed to watch like the other subscriptions.
            watch(Disposables.fromAction(() ->
                    fragment.parentPane.getChildren().removeListener(fragmentListener)));
            watch(ActivityManager.INSTANCE.getOnChangeProcessor()
                    .observeOn(JavaFxScheduler.platform()).subscribe(change -> updateManualVisibility()));
        }
        updateManualVisibility();
    }

    /**
     * Runs manual sync only while statisticsRoot is the last child of the parent pane and this
     * fragment's activity is current. It also keeps running while a request is in flight and a
     * LoadingActivity is current. Otherwise it stops and cancels any counter read. An empty pane
     * gives last = -1, so the presenter stops.
     */
    private void updateManualVisibility() {
        if (destroyed) return;
        int last = fragment.parentPane.getChildren().size() - 1;
        boolean front = last >= 0
                && fragment.parentPane.getChildren().get(last) == statisticsRoot;
        boolean self = front
                && ActivityManager.INSTANCE.getCurrent() == fragment.getActivity();
        boolean loadingOwn = front && manualSync.isRequesting()
                && ActivityManager.INSTANCE.getCurrent() instanceof LoadingActivity;
        if (!self && !loadingOwn) {
            manualSync.stop();
            syncRefresh.set(null);
        } else manualSync.start();
    }

    @Override
    public void onDestroy() {
        // Set before stopping, so callbacks fired during teardown return early.
        destroyed = true;
        if (manualSync != null) manualSync.stop();
        super.onDestroy();
    }

    public void manualSyncClick() {
        // Does nothing before the first onShow has created the presenter.
        if (manualSync != null) manualSync.click();
    }

    private void showSyncMessage(String message) {
        Dialog dialog = new Dialog.Builder()
                .setTitle("СИНХРОНИЗАЦИЯ")
                .setBody(message)
                .setPositiveBtn("OK", bundle -> {})
                .build();
        showDialog(dialog);
    }

    private void showCashRegisterDisconnectedError(Boolean isConnected) {
        if (!isConnected) {
            Dialog dialog = new Dialog.Builder()
                    .setTitle("Нет доступа к ККТ")
                    .setBody("Отсутствует соединение с ККТ. Отображаемые данные могут быть некорректными.")
                    .setPositiveBtn("OK", bundle -> {})
                    .build();
            showDialog(dialog);
        }
    }

    /**
     * -2 is shown dimmed at 0.4 opacity with placeholder text. Other values are shown at full
     * opacity: 1500 goes through AmountUtils.format, while 0 or any other negative shows "-".
     */
    private void setSumItem(long sumVal, Label sumView) {
        if (sumVal == -2) {
            sumView.setOpacity(0.4);
            sumView.setText("Загружаем...");
        } else {
            sumView.setOpacity(1);
            sumView.setText(sumVal > 0 ? AmountUtils.format(sumVal) : "-");
        }
    }

    public void printXReportClick() {
        try {
            // A banned register throws a CashRegisterException with a fixed code, so it ends in
            // the same catch and error dialog as a real device error.
            if (isBan) {
                throw new CashRegisterException(-10002);
            }
            CashRegisterHolder.getInstance2().reportX();
        } catch (CashRegisterException e) {
            LOG.error("Failed to print reportX", e);

            // Errors that wait for a print-continue command or report no paper get their own
            // dialog; any other error gets the generic one.
            if (e.isWaitingforThePrintCommandToContinue() || e.isNoPaperError()) {
                Dialog alert = AlertUtils.showCashRegisterCommandToContinuePrintError(e.getMessage());
                showDialog(alert);
            } else {
                showDialog(AlertUtils.showCashRegisterError(e.getMessage(), "ОШИБКА ККТ"));
            }

        }
    }

    private void showCashRegisterDisconnectedError() {
        Dialog alert = new Dialog.Builder()
                .setTitle("СОЕДИНЕНИЕ С ККТ ОТСУТСТВУЕТ")
                .setBody("Нет связи с ККТ. Выполнение операции в данный момент невозможно")
                .setPositiveBtn("ПРОДОЛЖИТЬ", (v) -> {
                })
                .build();

        showDialog(alert);
    }

    private void renderSync() {
        // The status is read on the io scheduler and applied on the FX thread. Read errors are
        // only logged, so the labels keep their previous values.
        syncRefresh.set(Single.fromCallable(this::readSyncStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.platform()).subscribe(status -> {
                    if (destroyed) return;
                    try {
                        // Drops a status read under a different coordinator, or when getting the
                        // current coordinator throws IllegalStateException.
                        if (JavaFxDbHelper.currentSyncCoordinator() != status.coordinator) return;
                    } catch (IllegalStateException notOpen) {
                        return;
                    }
                    // Stays empty when no LastSync row exists.
                    syncDate.setText(status.lastSync == null ? "" :
                            "Синхронизация успешна " + DateUtils.format(new Date(status.lastSync),
                                    DateUtils.DateFormat.TIME_WITH_FULL_DATE));
                    syncError.setVisible(status.subscriptionError);
                    // Each row is shown only for a positive count: cloud 3 shows the prefix
                    // followed by 3, while an ofd of -1 or 0 hides the row.
                    unsyncedCloudDocsCount.setText(cloudCountPrefix + status.cloud);
                    unsyncedCloudDocs.setVisible(status.cloud > 0);
                    unsyncedOfdDocsCount.setText(ofdCountPrefix + status.ofd);
                    unsyncedOfdDocs.setVisible(status.ofd > 0);
                    syncInfoContainer.setVisible(true);
                }, error -> LOG.warn("Failed to refresh sync counters", error)));
    }

    /**
     * Uses the same coordinator check as the shift-close context: compared again under the
     * acquired session operation, with a mismatch thrown as an error.
     */
    private SyncStatus readSyncStatus() throws Exception {
        SyncCoordinator coordinator = JavaFxDbHelper.currentSyncCoordinator();
        DocumentsDao documents = DocumentsDao.getInstance();
        try (DocumentPersistenceSession.Operation ignored = documents.getSession().acquire()) {
            if (JavaFxDbHelper.currentSyncCoordinator() != coordinator)
                throw new IllegalStateException("Sync counter database generation changed");
            LastSync ls = LastSyncDao.getInstance().getAll();
            int cloud = documents.getNotSyncDocuments().size();
            long ofd;
            // A device error leaves the counter at -1, which keeps the row hidden instead of
            // failing the whole read.
            try {
                ofd = CashRegisterHolder.getInstance2().getNotSendOfdChecks();
            } catch (CashRegisterException e) {
                LOG.error("Failed to get not synced OFD docs num", e);
                ofd = -1;
            }
            // The subscription error is flagged when the register is banned or subscriptions are
            // off, read fresh from preferences.
            return new SyncStatus(coordinator, ls == null ? null : Long.valueOf(ls.getLastUpdateDate()),
                    cloud, ofd, preferencesHelper.isBan() || !preferencesHelper.getSubscriptions());
        }
    }

    /**
     * Snapshot of one counter read, tagged with the coordinator it was read under so a stale one
     * can be dropped.
     */
    private static final class SyncStatus {
        final SyncCoordinator coordinator;
        final Long lastSync;
        final int cloud;
        final long ofd;
        final boolean subscriptionError;

        SyncStatus(SyncCoordinator coordinator, Long lastSync, int cloud, long ofd,
                   boolean subscriptionError) {
            this.coordinator = coordinator;
            this.lastSync = lastSync;
            this.cloud = cloud;
            this.ofd = ofd;
            this.subscriptionError = subscriptionError;
        }
    }
}
