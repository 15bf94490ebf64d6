/*
 * Opens the about screen from the menu and checks its labels against the preferences and the last
 * saved point of sale, then swaps in a simulated Atol register that reports FFD 1.0 and checks the
 * FFD notice shown after login. The two tests run in order on one program started logged in. The
 * second test changes the default Joda time zone and a system property, and stopTheProgram puts
 * both back before it stops the till.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.text;
import static ru.zalnera.cashregister.testutil.Screen.type;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegisterConfigHolder;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.kkt.atol.LazyImplementationAtolFptrWindows;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.AboutActivity;
import ru.zalnera.cashregister.ui.activity.LoginActivity;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.widget.controls.TextSpinner;

/**
 * "О программе" from the main menu with the "Без кассы" register, then the FFD notice of the sale
 * screen with a simulated Atol register registered under FFD 1.0.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AboutTest {
    /**
     * Read when the class loads, before the second test moves the default zone, so stopTheProgram
     * can put the original zone back.
     */
    private static final DateTimeZone ZONE = DateTimeZone.getDefault();

    @BeforeAll
    static void startTheProgram() throws Exception {
        Till.startLoggedIn();
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        // Restores the zone and drops the FFD property before stopping, so neither stays set after
        // this class.
        DateTimeZone.setDefault(ZONE);
        System.clearProperty("stubs.kkt.ffd");
        Till.stop();
    }

    @Test
    @Order(1)
    void aboutShowsTheTillTheCashierAndNoSubscriptionWhileUnpaid() throws Exception {
        fire(node("#menuBtn"));
        click(node(".menu-item", "О программе"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof AboutActivity, "the about screen");

        // The version label shows a space before the version, so the expected text is built with
        // one.
        assertEquals(" " + PreferencesHelperProvider.get().getAppVersion(), text(node("#lbVersion")));
        assertEquals("1.2", text(node("#lbFfdVersion")));
        assertEquals("demo", text(node("#lbGroup")));
        assertEquals("Иванова", text(node("#lbUser")));
        assertEquals("Анна", text(node("#lbUserLong")));
        assertEquals(PosDao.getInstance().getLast().getShopAddress(), text(node("#lbDivision")));
        ListView<?> subscriptions = node("#lvSubscriptions");
        assertTrue(call(() -> subscriptions.getItems().isEmpty()));
        StackPane web = node("#webContainer");
        // The help page is added after the screen opens, so the test waits until the container
        // holds exactly one child and that child is a WebView.
        waitFor(() -> web.getChildren().size() == 1 && web.getChildren().get(0) instanceof WebView, "the help page");

        // the help pane's close button leaves the about screen
        fire(near(web, ".close-button"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity && find("#lbVersion") == null,
                "the sale screen");
    }

    @Test
    @Order(2)
    void aRegisterUnderFfd10IsNoticedOnceADayAfterOnePm() throws Exception {
        // a quarter past three in the afternoon where the till stands, whatever the hour here
        int hourHere = new org.joda.time.DateTime(DateTimeZone.UTC).getHourOfDay();
        // Picks the whole-hour offset that puts the till's clock in the three o'clock hour, kept
        // within -9..+14. Example: UTC hour 10 gives 15 - 10 = 5, so UTC+5. UTC hour 0 gives 15,
        // which is over 14, so 15 - 24 = -9 and the local time is 15:xx on the previous day.
        int offset = 15 - hourHere > 14 ? 15 - hourHere - 24 : 15 - hourHere;
        // LocalDate.now() below also reads this default zone, so the stored notice date is
        // compared in the till's day.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(offset));

        // the till's register changed to an Atol registered under FFD 1.0, as the register selection does it
        System.setProperty("stubs.kkt.ffd", "100");
        // The factory is swapped in before reinitialize, which then sets up the register from
        // config 67 at that address.
        CashRegisterHolder.setAtolCashRegisterFactoryInterface(new LazyImplementationAtolFptrWindows());
        CashRegisterHolder.reinitialize(AtolCashRegisterConfigHolder.getById(67), "127.0.0.31");

        logOutAndIn();
        node(".dialog-header", "Требуется обновление ФФД");
        fire(node("#positiveBtn", "OK"));
        waitFor(() -> find(".dialog-header") == null, "the notice closed");
        // The stored date is today's date in the zone set above, and the second login in the same
        // day is checked against it.
        assertEquals(LocalDate.now().toString(), PreferencesHelperProvider.get().getFfdUpdateNotificationDate());

        // the same day it is not asked again
        logOutAndIn();
        // The absence of a dialog cannot be awaited, so a fixed pause gives the notice time to
        // appear before the check that it did not.
        Thread.sleep(2000);
        assertNull(call(() -> find(".dialog-header")));

        fire(node("#menuBtn"));
        click(node(".menu-item", "О программе"));
        // After the swap, the about screen shows the simulated register's FFD instead of the 1.2
        // seen in the first test.
        assertEquals("1.0", text(node("#lbFfdVersion")));
    }

    /**
     * Logs out through the menu and back in as the test cashier. It ends by waiting for the menu
     * button, which is there whether or not a notice dialog covers the sale screen.
     */
    private static void logOutAndIn() throws Exception {
        fire(node("#menuBtn"));
        click(node(".menu-item", "Выход"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof LoginActivity, "the login screen");
        // as Till.logIn, but the sale screen may come up under the notice
        Node spinner = node("#loginSpinner");
        // Steps the spinner at most five times until the cashier's name is showing. If the name is
        // never reached, the password is still typed and login is still tried.
        for (int i = 0; i < 5 && !"Иванова Анна".equals(call(() -> ((TextSpinner) spinner).getText())); i++) {
            fire(near(spinner, "#nextBtn"));
        }
        type(node("#passwordView"), "1111");
        fire(node(".button", "Войти"));
        node("#menuBtn");
    }
}
