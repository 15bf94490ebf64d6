/*
 * The test drives the whole program through its screens against a register server that listens on
 * the fixed Mercury.PORT. The INN property is set before that server starts, and it reports that
 * INN. The till is started logged in with the chosen model, and the test checks the saved register
 * config. It then tries to open a shift from the shift screen, with the register state shared
 * through CashRegisterHolder. The first attempt is made while the till has no subscription. The
 * second comes after the back office grants one and a full sync brings it in. The Screen helpers
 * find nodes by CSS selector and text, click them and wait for them.
 */
package ru.zalnera.cashregister.commons.kkt.mercury;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.activity.ShiftActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.stubs.mercury.Mercury;

/**
 * НЕВА-01-Ф chosen at registration, its INN being the company's; on the unpaid till the shift
 * cannot be opened (the back office's ban), and once a subscription is given in-process it opens on
 * the register from the shift screen.
 */
class MercuryRegistrationScreenTest {

    /**
     * A single server serves the whole class: it is started once before any test and stopped after
     * the till.
     */
    private static Mercury mercury;

    @BeforeAll
    static void startTheProgram() throws Exception {
        // The property must be set before the server starts, because it gives the INN the register
        // reports, and the company is set up with that same INN.
        System.setProperty("stubs.kkt.inn", "7701234567");
        mercury = Mercury.start(Mercury.PORT);
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        // The till stops first, so it never loses its register while still running.
        Till.stop();
        mercury.stop();
    }

    @Test
    void nevaChosenAtRegistrationThenTheShiftOpensOnceTheTillIsPaidFor() throws Exception {
        // The saved config file must name the connection type the chosen model uses.
        Till.startLoggedIn("НЕВА-01-Ф");
        assertTrue(Files.readString(Till.dir.resolve("kkt_config.json")).contains("ККМ Онлайн"));

        // unpaid: the ban stops the shift before the register is asked
        openShiftScreen();
        // Without a subscription, pressing the button only shows the no-subscription message. The
        // register is never asked, which is why the shift is still closed below.
        fire(node(".button", "Открыть смену"));
        node(".label", "Нет активной подписки");
        fire(node(".button", "ПРОДОЛЖИТЬ"));
        ICashRegister kkt = CashRegisterHolder.getInstance2();
        assertFalse(kkt.isShiftOpened());
        // The sale screen is shown over the shift screen, so its menu button is picked out by
        // topMenuButton.
        fire(topMenuButton());
        click(node(".menu-item", "Продажа"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity, "the sale screen");

        // The subscription is granted for thirty days from now to the current till. Only a
        // successful full sync makes the till see it.
        String tillId = PosDao.getInstance().getCurrent().getId();
        Till.backOffice.subscribe(tillId, "Синхронизация", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30), true);
        assertEquals(SyncResult.Status.SUCCESS, Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet().status);

        openShiftScreen();
        // This time the shift screen's title must show shift one, and the register itself must
        // report the shift as open.
        fire(node(".button", "Открыть смену"));
        node("#shiftTitleView", "СМЕНА № 1");
        assertTrue(kkt.isShiftOpened());
    }

    /** The shift screen's menu button, over the sale screen's. */
    private static Node topMenuButton() throws Exception {
        // lookupAll returns a set, which is copied to a list so it can be indexed. Index 1 is
        // taken as the second menu button found.
        return call(() -> List.copyOf(Screen.scene.getRoot().lookupAll("#menuBtn")).get(1));
    }

    private static void openShiftScreen() throws Exception {
        // The helper waits for the shift screen and its "closed" label, so it only suits moments
        // when the shift is closed.
        fire(node("#menuBtn"));
        click(node(".menu-item", "Смены"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof ShiftActivity, "the shift screen");
        node(".label", "Смена закрыта");
    }
}
