package ru.zalnera.cashregister.ui.controller.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.util.concurrent.TimeUnit;

import javafx.scene.Node;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.talrevo.fr_drv_ng.classic_interface.ShtrihDevice;
import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;

/**
 * A sale on the simulated Shtrih register with the receipt tape taken out once the
 * shift is open: the register answers "no receipt tape" (0x6B), and the sale ends on the "failure
 * without retry" screen with nothing saved.
 */
class PaperOutTest {

    @BeforeAll
    static void startWithTheShtrihRegister() throws Exception {
        // the simulated register carries the company's INN, as the connection check wants
        System.setProperty("stubs.kkt.inn", "7701234567");
        // Register type, model and connection, as chosen at setup.
        Till.startLoggedIn("ШТРИХ", "Штрих-М-01Ф", "По проводу");
        node("#totalSumVal", "0 ₽");
        // A sync subscription valid 30 days ahead; the full sync below has to succeed before the
        // test runs.
        Till.backOffice.subscribe(PosDao.getInstance().getCurrent().getId(), "Синхронизация",
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30), true);
        assertEquals(SyncResult.Status.SUCCESS, Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet().status);
    }

    @AfterAll
    static void stop() throws Exception {
        Till.stop();
    }

    @Test
    void aSaleWithTheTapeOutEndsWithoutRetryAndSavesNothing() throws Exception {
        Screen.scan("4600000000017");
        node("#totalSumVal", "45 ₽");
        fire(node("#type1PayBtn"));
        // The first payment of a closed shift asks to open it; continuing opens it and prints its
        // report.
        node(".label", "СМЕНА ЗАКРЫТА");
        fire(node(".button", "ПРОДОЛЖИТЬ"));
        Node pay = node("#actionBtn", "ОПЛАТИТЬ");
        Node front = node("#frontContainer");
        // The payment form is fully in place before the tape is taken out.
        waitFor(() -> front.getTranslateX() == -600, "the sale screen slid aside");

        // the shift is open (its report printed); the cable register was found on COM1
        ShtrihDevice.setPaper("COM1", false);
        fire(node("#withoutChargeBtn"));
        fire(pay);

        node(".label", "Чек не напечатан");
        // Code 107 is the register's 0x6B.
        node("#descView", "Код ошибки - 107.Нет чековой ленты");
        node("#finishBtn", "ЗАВЕРШИТЬ");
        // This failure offers no retry, only finishing.
        assertNull(call(() -> find("#retryBtn")));
        // Neither the register's sales total nor the saved sale count moved.
        assertEquals(0, (long) call(() -> CashRegisterHolder.getInstance2().getCashSellTotalSum()));
        assertEquals(0, (long) call(() -> DocumentsDao.getInstance().getSellCount(ShiftsDao.getInstance().getCurrentShift())));
    }
}
