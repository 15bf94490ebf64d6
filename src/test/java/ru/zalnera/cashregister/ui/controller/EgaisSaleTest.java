package ru.zalnera.cashregister.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.scan;
import static ru.zalnera.cashregister.testutil.Screen.text;
import static ru.zalnera.cashregister.testutil.Screen.type;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.repo.local.cache.alco.AlcoItemsManager;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentLinesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.activity.SettingsEgaisActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.stubs.mercury.Mercury;
import ru.zalnera.stubs.utm.UtmServer;

/**
 * EGAIS with the UTM stand-in and the simulated НЕВА-01-Ф register: the settings' connection check,
 * then an alcohol item sold with its excise stamp and volume, the cheque going to the UTM before
 * printing, and the sale refused when the UTM is down.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EgaisSaleTest {
    /**
     * Looked up after the sync so that AlcoItemsManager can be asked whether this item counts as
     * EGAIS.
     */
    private static final String VODKA_ID = "1a160000-0000-4000-8000-000000000001";
    /**
     * Scanned to put the item on the receipt, and expected again as the EAN on the UTM cheque
     * line.
     */
    private static final String VODKA_EAN = "4600000160016";
    /** Excise stamps as the scanner reads them: 68 characters (PDF417). */
    private static final String STAMP = "22N0000154NOIPVQ7P2Y5EL531100110200110YQQNBS1DJGOWJ0NTKTNKKNS3LFR1HK";
    /**
     * A different stamp from STAMP, so that the emptiness check in the third test cannot pick up
     * the receipt the second test saved under STAMP.
     */
    private static final String OTHER_STAMP = "22N0000154NOIPVQ7P2Y5EL531100110200110YQQNBS1DJGOWJ0NTKTNKKNS3LFR2HK";

    /**
     * Its address comes from utm.url() and is typed into the settings form; the third test stops
     * it to simulate the outage.
     */
    private static UtmServer utm;
    /**
     * Started on a fixed port before the program and stopped last, after Till.stop.
     */
    private static Mercury mercury;

    @BeforeAll
    static void startTheProgram() throws Exception {
        utm = UtmServer.start(0);
        // the cheque names the register by its serial number, which "Без кассы" has not
        System.setProperty("stubs.kkt.inn", "7701234567");
        // Till.startLoggedIn runs all of registration with the НЕВА-01-Ф row and ends logged in on
        // the sale screen.
        mercury = Mercury.start(Mercury.PORT);
        Till.startLoggedIn("НЕВА-01-Ф");
    }

    @AfterAll
    static void stop() throws Exception {
        // This runs even though the third test has already stopped the UTM.
        utm.stop();
        Till.stop();
        mercury.stop();
    }

    @Test
    @Order(1)
    void theConnectionCheckPassesAgainstTheUtm() throws Exception {
        fire(node("#menuBtn"));
        click(node(".menu-item", "ЕГАИС"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof SettingsEgaisActivity, "the EGAIS settings");
        // These values make up the UTM settings, and the FSRAR id typed here is asserted later on
        // the cheque.
        type(node("#tfHost"), utm.url());
        type(node("#tfName"), "ООО Ромашка");
        type(node("#tfInn"), "7701234567");
        type(node("#tfKpp"), "770101001");
        type(node("#tfAddress"), "Москва, ул. Ленина, 1");
        type(node("#tfFsrarId"), "030000123456");
        fire(node(".button", "Проверить соединение"));

        // find returns null until the result area is shown, so the null test comes before the cast
        // and the text check.
        waitFor(() -> find(".check-text-area") != null
                && ((TextArea) find(".check-text-area")).getText().contains("Данные успешно проверены"), "the check passed");
        assertTrue(((TextArea) find(".check-text-area")).getText().contains("Соединение УСТАНОВЛЕНО"));
        // A passing check also leaves the preference flag set, which the sale in the next test
        // relies on.
        assertTrue(PreferencesHelperProvider.get().isUtmSettingsValid());

        fire(node("#btnClose"));
        // Waiting until #btnClose is gone as well means the next test starts with no settings node
        // left in the scene.
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity && find("#btnClose") == null,
                "the sale screen");
    }

    @Test
    @Order(2)
    void anAlcoholItemIsSoldWithItsStampAndVolumeAndTheChequeGoesToTheUtm() throws Exception {
        // the back office switches alcohol sale on and the till is paid for; the next sync brings both
        Till.backOffice.setAlcoholProducts(true);
        // Subscribes the current till to "Синхронизация" for 30 days from now.
        Till.backOffice.subscribe(PosDao.getInstance().getCurrent().getId(), "Синхронизация",
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30), true);
        // blockingGet waits for the whole sync, so the back-office changes are in the local
        // database once this returns.
        assertEquals(SyncResult.Status.SUCCESS, Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet().status);
        Item vodka = call(() -> ItemsDao.getInstance().queryForId(VODKA_ID));
        // Polls until the preference, the item's EGAIS flag and canSellAlco for the current time
        // all hold, since these may not all update the moment the sync returns.
        waitFor(() -> PreferencesHelperProvider.get().isAlcoholProductsEnabled() && AlcoItemsManager.INSTANCE.isEgais(vodka)
                && AlcoItemsManager.INSTANCE.canSellAlco(System.currentTimeMillis()), "alcohol sale on at the till");

        addVodka(STAMP, "500");
        // One bottle costs 450 ₽ whatever volume is typed; the third test types 700 and expects
        // the same total.
        node("#totalSumVal", "450 ₽");

        fire(node("#type1PayBtn"));
        // On this first sale the register reports its shift as closed, and ПРОДОЛЖИТЬ has to be
        // pressed before the cash screen.
        node(".label", "СМЕНА ЗАКРЫТА");
        fire(node(".button", "ПРОДОЛЖИТЬ"));
        payInCash();
        node(".label", "Чек напечатан");
        // A total of 0 ₽ shows that a new empty receipt has replaced the one just paid.
        node("#totalSumVal", "0 ₽");

        assertEquals(1, utm.cheques().size());
        UtmServer.Cheque cheque = utm.cheques().get(0);
        assertEquals("030000123456", cheque.fsrarId());
        // The cheque identifies the register by the simulated register's serial number.
        assertEquals(CashRegisterHolder.getInstance2().getCashRegisterModel().getSerialNumber(), cheque.kassa());
        // One line: the stamp, the EAN, the price as "450.00" and the volume 500 typed on the
        // keypad.
        assertEquals(List.of(new UtmServer.Catering(STAMP, VODKA_EAN, "450.00", 500)), cheque.lines());
        // The receipt is stored after printing, so this waits until a document line with the stamp
        // can be found.
        waitFor(() -> !DocumentLinesDao.getInstance().getDocumentFromBarCode(STAMP).isEmpty(), "the receipt saved with the stamp");
    }

    @Test
    @Order(3)
    void withTheUtmDownTheSaleIsRefusedAndNothingPrinted() throws Exception {
        utm.stop();
        // Taken before the sale so the assertion below can show that the register recorded no cash
        // sale.
        long cashSales = CashRegisterHolder.getInstance2().getCashSellTotalSum();
        addVodka(OTHER_STAMP, "700");
        node("#totalSumVal", "450 ₽");

        // No closed-shift prompt is expected here, because the second test already went past it.
        fire(node("#type1PayBtn"));
        payInCash();
        Node error = node("#descView");
        // The node is found first, then its text is polled until the UTM error message appears.
        waitFor(() -> text(error).startsWith("Ошибка при отправке данных на УТМ ЕГАИС"), "the UTM error shown");
        node(".label", "Чек не напечатан");
        assertTrue(DocumentLinesDao.getInstance().getDocumentFromBarCode(OTHER_STAMP).isEmpty());
        assertEquals(cashSales, CashRegisterHolder.getInstance2().getCashSellTotalSum());
        assertEquals(1, utm.cheques().size());
    }

    /** The item scanned, its stamp scanned in the dialog that asks for it, the volume typed on the keypad. */
    private static void addVodka(String stamp, String volume) throws Exception {
        // Scanning the EAN of an EGAIS item brings up the dialog that asks for the stamp.
        scan(VODKA_EAN);
        node(".dialog-header", "Отсканируйте марку");
        scan(stamp);
        Node field = node("#tfVolume");
        Node numpad = near(field, "#numpad");
        // For each character, the keypad button whose label equals that digit is fired;
        // orElseThrow makes the test fail if no such button exists.
        for (char digit : volume.toCharArray()) {
            fire(call(() -> numpad.lookupAll(".numpad-button").stream()
                    .filter(n -> String.valueOf(digit).equals(((Labeled) n).getText())).findFirst().orElseThrow()));
        }
        // Checks that the field shows the whole volume before the line is added.
        node("#tfVolume", volume);
        fire(node(".button", "Добавить в чек"));
    }

    /** On the cash screen, once the sale screen has slid aside: the exact sum, then pay. */
    private static void payInCash() throws Exception {
        // The pay button is looked up first; it is fired only after the slide and the exact-sum
        // choice.
        Node pay = node("#actionBtn", "ОПЛАТИТЬ");
        Node front = node("#frontContainer");
        // The cash screen is used only once the front container has reached its slid-aside offset
        // of -600.
        waitFor(() -> front.getTranslateX() == -600, "the sale screen slid aside");
        fire(node("#withoutChargeBtn"));
        fire(pay);
    }
}
