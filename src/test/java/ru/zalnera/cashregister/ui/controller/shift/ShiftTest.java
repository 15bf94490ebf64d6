/*
 * Drives the shift screen of the running program end to end, through the Screen helpers that find,
 * fire and wait on nodes by selector and text. The tests share one logged-in program that is
 * started once before all of them and stopped after all of them, and @Order runs them in sequence.
 * The open shift, the till balance, the local documents and what Till.backOffice has received
 * therefore carry over from one test to the next. Each step is checked on screen and again in the
 * local DAOs, the sync coordinator or the back office's received documents.
 */
package ru.zalnera.cashregister.ui.controller.shift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.ManualSyncAvailability;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncRunningState;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.ShiftActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;

/**
 * The shift screen with the "Без кассы" register, as the cashier uses it from the menu: the shift
 * opened from the advice pane, cash put in and taken out on the keypad, the statistics and the X
 * report, the background upload, the close with the Z report, and the sync status with the manual
 * sync. Each test starts where the one before left the screen.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShiftTest {

    @BeforeAll
    static void startTheProgram() throws Exception {
        // Runs once for the whole class, so every test shares this program and its database; a
        // test run alone or out of order finds a different state.
        Till.startLoggedIn();
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        Till.stop();
    }

    @Test
    @Order(1)
    void openShiftFromTheAdvicePane() throws Exception {
        fire(node("#menuBtn"));
        click(node(".menu-item", "Смены"));
        // The switch to ShiftActivity is polled with waitFor rather than assumed to have happened
        // by the time fire returns.
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof ShiftActivity, "the shift screen");
        node(".label", "Смена закрыта");
        node("#fio", "Иванова\nАнна");

        // With a fresh program this is the first shift, so it is numbered 1 and starts with 0 ₽ in
        // the till.
        fire(node(".button", "Открыть смену"));
        node("#shiftTitleView", "СМЕНА № 1");
        node("#shiftUserName", "anna");
        node("#startMoneyView", "0 ₽");
        node("#closeBtn");

        // A current shift whose soft end time is still null is an open one.
        Shift shift = ShiftsDao.getInstance().getCurrentShift();
        assertNotNull(shift);
        assertNull(shift.getSoftEndTime());
        // The opening document is written in the background, so the test waits until exactly one
        // unsynced opening document exists.
        waitFor(() -> DocumentsDao.getInstance().getNotSyncOpenShift().size() == 1, "the opening document stored");
    }

    @Test
    @Order(2)
    void cashInAndOutOnTheKeypadAndMoreThanTheTillHoldsRefused() throws Exception {
        fire(node("#incomeBtn"));
        node("#lblHeader", "Внесение денег");
        // Typing 1, 0, 0, 0 enters 1000, which the screen shows with a space between the
        // thousands: "1 000 ₽".
        keypad("1", "0", "0", "0");
        fire(node(".button", "Применить"));
        node("#currentMoneyView", "1 000 ₽");

        fire(node("#outcomeBtn"));
        node("#lblHeader", "Изъятие денег");
        keypad("3", "0", "0");
        fire(node(".button", "Применить"));
        // 1000 put in minus 300 taken out leaves 700 ₽.
        node("#currentMoneyView", "700 ₽");

        // Taking out 800 when the till holds 700 is refused, and the balance below stays at 700 ₽.
        fire(node("#outcomeBtn"));
        keypad("8", "0", "0");
        fire(node(".button", "Применить"));
        node("#lblError", "Недостаточно средств в кассе");
        fire(node("#btnCancel"));
        // Cancel closes the entry form; the check below runs only once its header is gone.
        waitFor(() -> find("#lblHeader") == null, "the entry form closed");
        node("#currentMoneyView", "700 ₽");

        Shift shift = ShiftsDao.getInstance().getCurrentShift();
        // The stored sums are in hundredths of a rouble: 1000 ₽ is 100000 and 300 ₽ is 30000. The
        // refused 800 is not counted.
        assertEquals(100000, DocumentsDao.getInstance().getIncomeTotalSum(shift));
        assertEquals(30000, DocumentsDao.getInstance().getOutcomeTotalSum(shift));
    }

    @Test
    @Order(3)
    void statisticsXReportAndSyncStatusWithoutSubscription() throws Exception {
        node("#incomeCashView", "1 000 ₽");
        node("#outcomeCashView", "300 ₽");
        // Nothing has been sold or refunded in this shift, so those fields show "-".
        node("#sellCashView", "-");
        node("#sellCardView", "-");
        node("#refundCashView", "-");
        node("#refundCardView", "-");

        fire(node("#printXreportBtn", "X-отчёт"));
        // Gives the X report half a second to show any error; an error screen taking over the
        // current activity makes the check below fail.
        Thread.sleep(500);
        assertTrue(ActivityManager.INSTANCE.getCurrent() instanceof ShiftActivity, "no error shown for the X report");

        // the cash in and the cash out are not sent yet
        node("#unsyncedCloudDocsCount", "Не отправлено документов в облако: 2");
        assertTrue(((Label) node("#syncDate")).getText().startsWith("Синхронизация успешна "));
        // The exempt register shows no subscription marker, it is not eligible for a manual sync,
        // and the button is disabled.
        assertNull(call(() -> find("#syncError")), "no subscription marker with the exempt register");
        assertEquals(ManualSyncAvailability.Status.NOT_ELIGIBLE,
                JavaFxDbHelper.currentSyncCoordinator().manualAvailability().blockingGet().status);
        Node sync = node("#manualSyncButton", "Синхронизация");
        assertTrue(call(sync::isDisabled));
    }

    @Test
    @Order(4)
    void backgroundSyncUploadsTheNewDocuments() throws Exception {
        // what the sync timer runs when its period is up
        SyncResult result = Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet();
        // The sync is run directly with the PERIODIC origin and blocked on until it gives its
        // result.
        assertEquals(SyncResult.Status.SUCCESS, result.status);

        // the back office takes a shift's documents only once the shift (with its opening document) is there
        assertEquals(List.of("CASHBOX_REPLENISHMENT", "CASHBOX_ENCASHMENT"), uploadedTypes());
        // The uploaded amount is in the same hundredths as the local record: 100000 for the 1000 ₽
        // put in.
        assertEquals(100000, uploaded("CASHBOX_REPLENISHMENT").get("amount").getAsLong());
        // Nothing is left waiting to be sent after a successful pass.
        assertTrue(DocumentsDao.getInstance().getNotSyncDocuments().isEmpty());
    }

    @Test
    @Order(5)
    void closeShiftWithTheZReportUploadsAndTheNextStartsWithTheCashLeft() throws Exception {
        fire(node("#shiftBtn", "Закрыть смену"));
        // "ДА" confirms the close.
        fire(node(".button", "ДА"));
        node(".label", "Смена закрыта");
        // The close shows a progress window, and the shift screen is current again only after that
        // window has gone.
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof ShiftActivity, "the progress window closed");

        // The closed shift is still returned as the current one, now with a soft end time.
        assertNotNull(ShiftsDao.getInstance().getCurrentShift().getSoftEndTime());
        waitFor(() -> uploadedTypes().contains("CASHREGISTER_END_SHIFT"), "the close document at the back office");
        // The statistics are cleared once the shift is closed.
        node("#incomeCashView", "-");

        fire(node(".button", "Открыть смену"));
        node("#shiftTitleView", "СМЕНА № 2");
        // Shift 2 starts with the 700 ₽ left in the till when shift 1 closed.
        node("#startMoneyView", "700 ₽");
    }

    @Test
    @Order(6)
    void manualSyncRunsOnceTheTillHasASubscription() throws Exception {
        String tillId = PosDao.getInstance().getCurrent().getId();
        // A subscription that runs for 30 days from now; the second call below adds one for 60
        // days under the same name.
        Till.backOffice.subscribe(tillId, "Синхронизация", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30), true);
        // already renewed: two active subscriptions under the same name
        Till.backOffice.subscribe(tillId, "Синхронизация", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60), true);
        // the next background pass brings the subscriptions to the till
        assertEquals(SyncResult.Status.SUCCESS, Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet().status);
        // The time of the last full sync is kept, and a later value shows that the manual sync
        // ran.
        long lastFullSync = LastSyncDao.getInstance().getFullSyncTimeStrict();

        // the policy allows a manual sync a minute after the last full one
        Node sync = node("#manualSyncButton", "Синхронизация");
        // Polls once a second for up to 90 seconds, which gives the one-minute wait some margin,
        // and fails if the button is still disabled after that.
        long end = System.currentTimeMillis() + 90_000;
        while (call(sync::isDisabled)) {
            assertTrue(System.currentTimeMillis() < end, "Синхронизация never enabled");
            Thread.sleep(1000);
        }
        fire(sync);
        // the job ends after its stamp, once the sync's conflict scope has completed
        waitFor(() -> LastSyncDao.getInstance().getFullSyncTimeStrict() > lastFullSync
                && JavaFxDbHelper.currentSyncCoordinator().observeState().blockingFirst().phase == SyncRunningState.Phase.IDLE,
                "the manual sync done");
        // Right after a manual sync, the next one is held back by a cooldown.
        assertEquals(ManualSyncAvailability.Status.COOLDOWN,
                JavaFxDbHelper.currentSyncCoordinator().manualAvailability().blockingGet().status);
    }

    /**
     * The types of the documents the back office has received, in the order it lists them.
     */
    private static List<String> uploadedTypes() {
        return Till.backOffice.documents().stream().map(d -> d.get("type").getAsString()).collect(Collectors.toList());
    }

    /**
     * Returns the first received document of the given type; if there is none, orElseThrow fails
     * the test.
     */
    private static JsonObject uploaded(String type) {
        return Till.backOffice.documents().stream().filter(d -> type.equals(d.get("type").getAsString()))
                .findFirst().orElseThrow();
    }

    /** Keys on the shift keypad, at a cashier's pace. */
    private static void keypad(String... keys) throws Exception {
        // Pauses 200 ms after each key.
        for (String key : keys) {
            fire(node(".numpad-button", key));
            Thread.sleep(200);
        }
    }
}
