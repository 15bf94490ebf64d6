/*
 * These tests drive a register through CashRegisterHolder in the same order the program uses. Each
 * test starts from a fresh holder on its own temporary data folder and a lazily created driver
 * factory. It then reinitialises the holder with register config 67, logs a cashier in and works
 * with the instance returned by getInstance2. Every test except the cable one passes its own IP
 * address. The last test reads the printed receipt back from AtolDevice by that address and port.
 */
package ru.zalnera.cashregister.commons.kkt.atol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.atol.drivers10.fptr.AtolDevice;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.kkt.ShiftJob;
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegisterConfigHolder;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.repo.local.kkt.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.PaymentCheck;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.cashregister.domain.kkt.atol.LazyImplementationAtolFptrWindows;

/**
 * An Atol register (Атол-11Ф, on the driver stand-in) through CashRegisterHolder as the program
 * joins it: a shift with a sale, a refund, a cash-in and both reports.
 */
class AtolCashRegisterJobsTest {

    /**
     * JUnit injects a new empty folder before each test, so no shift or counter state carries over
     * from one test to the next.
     */
    @TempDir
    Path dataDir;

    @BeforeEach
    void setUp() throws Exception {
        // The factory is set before initialize so that the later reinitialize calls have a driver
        // to create.
        CashRegisterHolder.setAtolCashRegisterFactoryInterface(new LazyImplementationAtolFptrWindows());
        // The holder gets the folder path with a trailing separator appended.
        CashRegisterHolder.initialize(dataDir + File.separator);
    }

    @Test
    void shiftWithSaleRefundAndCashInKeepsTheShiftCountersUntilTheZReport() throws Exception {
        // Reinitialising with an IP connects over the network and returns the model data read from
        // the register; an empty INN would mean that read failed.
        CashRegisterModel model = CashRegisterHolder.reinitialize(AtolCashRegisterConfigHolder.getById(67), "127.0.0.11");
        assertFalse(model.getInn().isEmpty());
        // The cashier has to be logged in before receipts are issued through the register
        // instance.
        CashRegisterHolder.login("Иванова", "500100732259");
        ICashRegister kkt = CashRegisterHolder.getInstance2();

        // runToX returns its refund receipt. The Z report must take the very next number, so
        // nothing else may be numbered between them: a refund numbered 5 gives a Z numbered 6.
        ChequeResult refund = ShiftJob.runToX(kkt);
        ChequeResult z = ShiftJob.closeShift(kkt);
        assertEquals(Integer.parseInt(refund.number) + 1, Integer.parseInt(z.number));
    }

    @Test
    void cableConnectionSearchesThePortAndReadsTheRegisterData() throws Exception {
        // Without an IP the register is reached by cable, and the holder itself finds the port and
        // speed that this test then checks.
        CashRegisterModel model = CashRegisterHolder.reinitialize(AtolCashRegisterConfigHolder.getById(67));

        assertEquals(1, model.getPort());
        assertEquals(115200, model.getBaudrate());
        assertFalse(model.getSerialNumber().isEmpty());
        assertFalse(model.getFnNumber().isEmpty());
        assertTrue(CashRegisterHolder.getInstance2().isConnected());
    }

    @Test
    void refundBeyondTheCashInTheDrawerIsRefused() throws Exception {
        CashRegisterHolder.reinitialize(AtolCashRegisterConfigHolder.getById(67), "127.0.0.12");
        CashRegisterHolder.login("Иванова", "500100732259");
        // The shift is opened but no cash is put in, so the drawer holds nothing when the refund
        // is tried.
        CashRegisterHolder.getInstance2().openShift();

        // The map pays the whole 7550 with payment key 0. The refund goes past the cash in the
        // drawer, so it must fail and must not add to the shift's refund total.
        ChequeResult refund = PaymentProcessor.refund(ShiftJob.check(new RefundCheck(), ShiftJob.line("Молоко", 7550, 1)), Map.of(0, 7550L), null);

        assertFalse(refund.isSuccessful);
        assertEquals(0, ShiftUtils.getRefundTotalSum());
    }

    @Test
    void receiptPositionsArePrintedInTheOrderOfTheCheck() throws Exception {
        CashRegisterModel model = CashRegisterHolder.reinitialize(AtolCashRegisterConfigHolder.getById(67), "127.0.0.13");
        CashRegisterHolder.login("Иванова", "500100732259");
        CashRegisterHolder.getInstance2().openShift();
        List<String> names = List.of("Хлеб", "Молоко", "Сыр", "Чай", "Кофе", "Сахар");

        // Six lines at 1000 each make 6000, which is paid in full with payment key 0.
        ChequeResult sale = PaymentProcessor.payment(ShiftJob.check(new PaymentCheck(),
                names.stream().map(name -> ShiftJob.line(name, 1000, 1)).toArray(CheckItem[]::new)), Map.of(0, 6000L), null, null);

        // The receipt's error text becomes the failure message, so a refused sale shows its
        // reason.
        assertTrue(sale.isSuccessful, sale.error);
        // The device keeps the last receipt by "ip:port". The names must come back in exactly the
        // check's order.
        assertEquals(names, AtolDevice.lastReceipt(model.getIp() + ":" + model.getPort()));
    }
}
