package ru.zalnera.cashregister.ui.controller.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.util.concurrent.TimeUnit;

import javafx.scene.Node;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.ShiftActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;

/**
 * A sale printed on the simulated Atol register: the unpaid till is refused the
 * receipt with the back office's ban, and the same sale goes through on "ПОВТОРИТЬ" once the back
 * office gives the till a subscription; when it runs out, the shift screen shows the ban's refusals.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaymentBanTest {

    /**
     * Static because JUnit makes a new instance for each test method; the second test sets it and
     * the third waits for it to pass.
     */
    private static long paidUntil;

    @BeforeAll
    static void startWithTheAtolRegister() throws Exception {
        // the simulated register carries the company's INN, as the connection check wants
        System.setProperty("stubs.kkt.inn", "7701234567");
        // The INN property is set on the line above so that it is already there when the till
        // starts with the register.
        Till.startLoggedIn("АТОЛ", "Атол-30Ф", "По проводу");
        node("#totalSumVal", "0 ₽");
        // the catalogue comes only to a paid till: a trial subscription brings it, then runs out
        long expires = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
        subscribe("Пробный период", expires);
        sync();
        // Sleeps to the expiry plus 100 ms. If 0.3 s went by since expires was taken, this sleeps
        // 4.7 s + 0.1 s, so the next sync finds the subscription run out.
        Thread.sleep(expires - System.currentTimeMillis() + 100);
        // This sync brings the expiry: the till keeps the catalogue it got but is unpaid from here
        // on.
        sync();
    }

    @AfterAll
    static void stop() throws Exception {
        Till.stop();
    }

    @Test
    @Order(1)
    void theUnpaidTillIsRefusedTheReceiptWithRetryOffered() throws Exception {
        Screen.scan("4600000000017");
        node("#totalSumVal", "45 ₽");
        fire(node("#type1PayBtn"));
        node(".label", "СМЕНА ЗАКРЫТА");
        fire(node(".button", "ПРОДОЛЖИТЬ"));
        Node pay = node("#actionBtn", "ОПЛАТИТЬ");
        Node front = node("#frontContainer");
        // A press while the sale screen is still sliding is dropped, so the test waits for the
        // slide to end first.
        waitFor(() -> front.getTranslateX() == -600, "the sale screen slid aside");
        // Takes exactly the total in cash, so no change is due and the payment button is enabled.
        fire(node("#withoutChargeBtn"));
        fire(pay);

        node("#descView", "Нет активной подписки");
        node("#retryBtn", "ПОВТОРИТЬ");
        // The refused receipt reached neither the register nor the database: both totals stay 0.
        assertEquals(0, (long) call(() -> CashRegisterHolder.getInstance2().getCashSellTotalSum()));
        assertEquals(0, (long) call(() -> DocumentsDao.getInstance().getSellCount(ShiftsDao.getInstance().getCurrentShift())));
    }

    @Test
    @Order(2)
    void theSameSalePrintsOnRetryOnceTheTillIsPaidFor() throws Exception {
        // paid for long enough to print; the next test waits for the ban to come back
        paidUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        subscribe("Синхронизация", paidUntil);
        sync();

        // The retry works on the same sale and payment screen, with nothing scanned again.
        fire(node("#retryBtn", "ПОВТОРИТЬ"));
        node(".label", "Чек напечатан");
        node("#totalSumVal", "0 ₽");
        waitFor(() -> find("#finishBtn") == null, "the sale screen back");
        // Sums are in hundredths of a rouble: the 45 ₽ receipt is 4500.
        assertEquals(4500, (long) call(() -> CashRegisterHolder.getInstance2().getCashSellTotalSum()));
        waitFor(() -> DocumentsDao.getInstance().getSellTotalSum(ShiftsDao.getInstance().getCurrentShift()) == 4500,
                "the receipt saved");
    }

    @Test
    @Order(3)
    void theShiftScreenShowsTheBanOnCashInAndTheXReport() throws Exception {
        // Math.max keeps the sleep from going negative when the second test ran past paidUntil,
        // because Thread.sleep throws on a negative value.
        Thread.sleep(Math.max(0, paidUntil - System.currentTimeMillis() + 100));
        sync();
        fire(node("#menuBtn"));
        click(node(".menu-item", "Смены"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof ShiftActivity, "the shift screen");
        fire(node("#incomeBtn", "Внесение"));
        // With the subscription run out, cash-in is refused with this dialog and the X-report with
        // the next one.
        node(".label", "НЕТ СВЯЗИ С КАССОЙ");
        fire(node(".button", "Отменить"));
        fire(node("#printXreportBtn", "X-отчёт"));
        node(".label", "ОШИБКА ККТ");
        fire(node(".button", "ПРОДОЛЖИТЬ"));
        waitFor(() -> find(".label", "ОШИБКА ККТ") == null, "the dialog closed");
        node("#shiftTitleView");
    }

    private static void subscribe(String name, long expires) throws Exception {
        Till.backOffice.subscribe(PosDao.getInstance().getCurrent().getId(), name, expires, true);
    }

    /** The till's periodic sync, which brings what the back office says of the subscription. */
    private static void sync() {
        // blockingGet waits for the sync to end, so a failed sync fails the test here rather than
        // in a later screen check.
        assertEquals(SyncResult.Status.SUCCESS, Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet().status);
    }
}
