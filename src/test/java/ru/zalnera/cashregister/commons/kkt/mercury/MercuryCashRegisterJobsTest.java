package ru.zalnera.cashregister.commons.kkt.mercury;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.kkt.ShiftJob;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.mercury.register.MercuryCashRegister;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.repo.local.kkt.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.model.check.PaymentCheck;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;
import ru.zalnera.stubs.mercury.Mercury;

/**
 * A Mercury register (НЕВА-01-Ф, on the ККМ Онлайн stand-in at localhost:8088) through
 * CashRegisterHolder as the program joins it: a shift with a sale, a refund, a cash-in and both
 * reports.
 */
class MercuryCashRegisterJobsTest {

    @TempDir
    Path dataDir;

    private Mercury mercury;

    @BeforeEach
    void setUp() throws Exception {
        // Each test gets a new server on the fixed Mercury.PORT. Stopping it in tearDown frees the
        // port for the next test.
        mercury = Mercury.start(Mercury.PORT);
        CashRegisterHolder.initialize(dataDir + File.separator);
    }

    @AfterEach
    void tearDown() {
        mercury.stop();
    }

    @Test
    void shiftWithSaleRefundAndCashInKeepsTheShiftCountersUntilTheZReport() throws Exception {
        // The address is passed as for other registers.
        CashRegisterModel model = CashRegisterHolder.reinitialize(MercuryCashRegister.CASH_REGISTER_CONFIG, "127.0.0.1");
        // The model name comes from the register, not from the config.
        assertEquals("НЕВА-01-Ф", model.getModel());
        assertFalse(model.getInn().isEmpty());
        // the FN's end of life, in milliseconds like the other registers'
        assertTrue(model.getFnDate() > System.currentTimeMillis());
        CashRegisterHolder.login("Иванова", "500100732259");
        ICashRegister kkt = CashRegisterHolder.getInstance2();

        // no receipt while the shift is closed
        ChequeResult refused = PaymentProcessor.payment(ShiftJob.check(new PaymentCheck(), ShiftJob.line("Хлеб", 15000, 1)),
                Map.of(0, 15000L), null);
        assertFalse(refused.isSuccessful);

        ChequeResult refund = ShiftJob.runToX(kkt);
        // a payout above the cash in the drawer is refused, and not counted
        assertThrows(CashRegisterException.class, () -> kkt.cashOutcome(100000));
        // The refused payout leaves the outcome total at 0.
        assertEquals(0, ShiftUtils.getOutcomeTotalSum());
        ChequeResult z = ShiftJob.closeShift(kkt);
        // The Z report is the next document after the refund, so its number is one higher.
        assertEquals(Integer.parseInt(refund.number) + 1, Integer.parseInt(z.number));
        assertEquals(1, kkt.getShiftNumber());
        // The Z report clears the shift counters, so the cash-in from runToX no longer counts in
        // the income total.
        assertEquals(0, ShiftUtils.getIncomeTotalSum());
    }
}
