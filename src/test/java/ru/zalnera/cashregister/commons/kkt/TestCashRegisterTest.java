/*
 * Tests the no-register cash register through CashRegisterHolder and PaymentProcessor:
 * reconnection from saved config, a full shift with reports, payment rules, drawer limits, the
 * 24-hour shift limit and the INN check at connection. Before each test the TestCashRegister
 * preferences node is cleared. The holder is then initialized on the class-wide temp folder and
 * reinitialized for the no-register model, and getInstance2 supplies the register under test. The
 * register keeps state such as shiftOpenTime in that preferences node, which is why clearing it
 * gives every test an empty drawer and why a new instance sees the old shift.
 */
package ru.zalnera.cashregister.commons.kkt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.BaseCashRegisterConnectionHelper;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.kkt.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.PaymentCheck;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;

/**
 * The "Без кассы" register, connected and driven through CashRegisterHolder as the program does;
 * sales and refunds go through the program's PaymentProcessor.
 */
class TestCashRegisterTest {

    /**
     * Keys of the payment map PaymentProcessor takes, as the CashRegister constants define them.
     */
    private static final int CASH = CashRegister.PAYMENT_TYPE_CASH;
    private static final int CARD = CashRegister.PAYMENT_TYPE_CASHLESS;

    /**
     * One data folder for the class, as the program has one: the holder keeps its config file
     * while a register stays connected.
     */
    @TempDir
    static Path dataDir;

    private ICashRegister kkt;

    @BeforeEach
    void connect() throws Exception {
        // Set at most once per JVM: a root given from outside, or by an earlier test, is kept.
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        }
        // Removes what an earlier test left, such as shiftOpenTime and drawer cash; the drawer
        // tests expect 0 before their own cash-in.
        Preferences.userRoot().node("TestCashRegister").clear();
        // As the model selection screen does for a local register: initialize, then connect.
        CashRegisterHolder.initialize(dataDir + File.separator);
        // The returned model must name the no-register manufacturer, which the INN test relies on.
        CashRegisterModel model = CashRegisterHolder.reinitialize(TestCashRegister.NO_CASH_REGISTER, "127.0.0.1");
        assertEquals(Manufacturer.NO_REGISTER.getName(), model.getManufacturer());
        kkt = CashRegisterHolder.getInstance2();
    }

    /**
     * Lines carry a bare Tax; the price is in minor units (15050 is 150.50), and the quantity is a
     * decimal string.
     */
    private static CheckItem line(String name, long price, String quantity) {
        return new CheckItem.Builder().withItem(new Item()).withVatTax(new Tax())
                .withName(name).withPrice(price).withQuantity(new BigDecimal(quantity)).build();
    }

    private static <T extends Check> T check(T check, CheckItem... lines) {
        check.setCheckItems(Arrays.asList(lines));
        return check;
    }

    private static Map<Integer, Long> pay(int type, long sum) {
        return Collections.singletonMap(type, sum);
    }

    @Test
    void reconnectsFromSavedConfigWithTheShiftStillOpen() throws Exception {
        assertTrue(kkt instanceof TestCashRegister);
        kkt.openShift();
        int shift = kkt.getShiftNumber();

        // A lost connection (or a restart) connects again from kkt_config.json.
        kkt.disconnect();
        // After disconnect the holder builds a new instance from the config it saved in dataDir,
        // which is why dataDir is static and shared by the class.
        ICashRegister again = CashRegisterHolder.getInstance2();

        assertNotSame(kkt, again);
        assertTrue(again instanceof TestCashRegister);
        // The open shift and its number survive because they are kept outside the old instance.
        assertTrue(again.isShiftOpened());
        assertEquals(shift, again.getShiftNumber());
    }

    @Test
    void shiftWithSaleRefundCashInAndReports() throws Exception {
        ChequeResult opened = kkt.openShift();
        assertTrue(opened.isSuccessful);
        assertTrue(kkt.isShiftOpened());

        // 150.50 x 2 + 99.90 = 400.90, paid 500.00 in cash: 99.10 change.
        ChequeResult sale = PaymentProcessor.payment(check(new PaymentCheck(),
                line("Хлеб", 15050, "2"), line("Молоко", 9990, "1")), pay(CASH, 50000), null, null);
        assertTrue(sale.isSuccessful, sale.error);
        // The sale counts at its total, 15050 × 2 + 9990 = 40090, not the 50000 tendered; the 9910
        // change stays out of the sell sums.
        assertEquals(40090, kkt.getSellTotalSum());
        assertEquals(40090, kkt.getCashSellTotalSum());

        ChequeResult refund = PaymentProcessor.refund(check(new RefundCheck(), line("Молоко", 9990, "1")),
                pay(CASH, 9990), null);
        assertTrue(refund.isSuccessful, refund.error);
        assertEquals(9990, kkt.getRefundTotalSum());
        assertEquals(9990, kkt.getCashRefundTotalSum());

        assertTrue(kkt.cashIncome(100000).isSuccessful);
        kkt.reportX();
        assertEquals(100000, kkt.getIncomeTotalSum());
        assertEquals(0, kkt.getOutcomeTotalSum());
        // Drawer cash is cash sales minus cash refunds plus cash-in: 40090 - 9990 + 100000 =
        // 130100.
        assertEquals(40090 - 9990 + 100000, kkt.getCurrentMoneyTotalSum());
        // After a sale, a refund, a cash-in and an X report, the last stored result is three
        // numbers past the shift opening.
        assertEquals(Integer.parseInt(opened.number) + 3, Integer.parseInt(kkt.loadChequeResult().number));

        ChequeResult z = kkt.reportZ(false);
        assertTrue(z.isSuccessful);
        // The Z report takes the next number, four past the opening, and resets the shift counters
        // but not the drawer.
        assertEquals(Integer.parseInt(opened.number) + 4, Integer.parseInt(z.number));
        assertFalse(kkt.isShiftOpened());
        assertEquals(0, kkt.getSellTotalSum());
        assertEquals(0, kkt.getRefundTotalSum());
        assertEquals(0, kkt.getIncomeTotalSum());
        // The cash stays in the drawer, and the next shift gets the next number.
        assertEquals(130100, kkt.getCurrentMoneyTotalSum());
        // The next opening after a Z report gets the shift number plus one.
        int shift = kkt.getShiftNumber();
        kkt.openShift();
        assertEquals(shift + 1, kkt.getShiftNumber());
    }

    @Test
    void paymentsMustCoverTheTotalAndChangeComesOnlyFromCash() throws Exception {
        kkt.openShift();
        ChequeResult tooLittle = PaymentProcessor.payment(check(new PaymentCheck(), line("Хлеб", 15050, "1")),
                pay(CASH, 15000), null, null);
        ChequeResult cardOverpaid = PaymentProcessor.payment(check(new PaymentCheck(), line("Хлеб", 15050, "1")),
                pay(CARD, 20000), null, null);
        ChequeResult mixed = PaymentProcessor.payment(check(new PaymentCheck(), line("Хлеб", 15050, "1")),
                Map.of(CARD, 10000L, CASH, 10000L), null, null);

        // 15000 is under the 15050 total; 20000 by card exceeds it, and with no cash in the
        // payment there is nothing to give change from.
        assertFalse(tooLittle.isSuccessful);
        assertFalse(cardOverpaid.isSuccessful);
        assertTrue(mixed.isSuccessful, mixed.error);
        assertEquals(15050, kkt.getSellTotalSum());
        // The card part of the mixed payment counts in full, and cash covers the rest, 15050 -
        // 10000 = 5050, so the other 4950 goes back as change. Only 5050 enters the drawer.
        assertEquals(10000, kkt.getCardSellTotalSum());
        assertEquals(5050, kkt.getCashSellTotalSum());
        assertEquals(5050, kkt.getCurrentMoneyTotalSum());
    }

    @Test
    void cashRefundsAndCashOutNeedTheCashInTheDrawer() throws Exception {
        // Runs without opening a shift first; the drawer then holds 5000, as the later check
        // shows.
        kkt.cashIncome(5000);
        ChequeResult refund = PaymentProcessor.refund(check(new RefundCheck(), line("Молоко", 9990, "1")),
                pay(CASH, 9990), null);
        // Taking out 1 more than the drawer holds throws with the Shtrih not-enough-cash code,
        // while the 9990 cash refund instead returns a failed result.
        CashRegisterException outcome = assertThrows(CashRegisterException.class, () -> kkt.cashOutcome(5001));

        assertFalse(refund.isSuccessful);
        assertEquals(CashRegisterException.SHTRIH_NOT_ENOUGH_CASH, outcome.code);
        // The refused refund leaves the refund counter and the drawer unchanged.
        assertEquals(0, kkt.getRefundTotalSum());
        assertEquals(5000, kkt.getCurrentMoneyTotalSum());
        assertTrue(kkt.cashOutcome(5000).isSuccessful);
        assertEquals(0, kkt.getCurrentMoneyTotalSum());
    }

    @Test
    void aShiftOpenForMoreThan24HoursIsOver() throws Exception {
        kkt.openShift();
        // Right after opening, the shift is not yet over its time limit.
        assertFalse(kkt.isShiftDurationInvalidNoEx(null));

        // Writes an open time 25 hours back into the node, then reconnects, so the new instance
        // reads a shift older than 24 hours.
        Preferences.userRoot().node("TestCashRegister")
                .putLong("shiftOpenTime", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
        kkt.disconnect();
        assertTrue(CashRegisterHolder.getInstance2().isShiftDurationInvalidNoEx(null));
    }

    @Test
    void innCheckAtConnectionLetsTheNoRegisterThrough() {
        // Local subclass exposes the protected isCashRegisterInnValid; subscribe is left empty.
        class Helper extends BaseCashRegisterConnectionHelper {
            Helper() {
                super("7701234567");
            }

            @Override
            public void subscribe(Disposable disposable) {
            }

            boolean innValid(CashRegisterModel model) {
                return isCashRegisterInnValid(model);
            }
        }
        CashRegisterModel otherRegister = new CashRegisterModel(61, ConnectionType.CABLE, 0,
                Manufacturer.ATOL.getName(), "Атол-30Ф", 115200);
        otherRegister.setInn("7709999999");

        // The helper is built with INN 7701234567, which otherRegister's 7709999999 does not
        // match, so that model fails, while the no-register model passes.
        assertTrue(new Helper().innValid(kkt.getCashRegisterModel()));
        assertFalse(new Helper().innValid(otherRegister));
    }
}
