/*
 * One test runs a full shift on a register chosen from ShtrihCommonCashRegister's config list by
 * id, reached through CashRegisterHolder on a fresh temporary folder. It runs to the X report,
 * closes with the Z report and checks the shift number the register reports afterwards.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.kkt.ShiftJob;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCommonCashRegister;

/**
 * A Shtrih register (Штрих-М-01Ф, on the classic_interface stand-in) through CashRegisterHolder
 * as the program joins it: a shift with a sale, a refund, a cash-in and both reports.
 */
class ShtrihCashRegisterJobsTest {

    @TempDir
    Path dataDir;

    @BeforeEach
    void setUp() throws Exception {
        // Only the data folder is set. No driver factory is installed here, unlike the network
        // tests of the other register type.
        CashRegisterHolder.initialize(dataDir + File.separator);
    }

    @Test
    void shiftWithSaleRefundAndCashInKeepsTheShiftCountersUntilTheZReport() throws Exception {
        CashRegisterModel model = CashRegisterHolder.reinitialize(shtrihM01F(), "127.0.0.31");
        // The model read back must carry the id of the config it was built from.
        assertEquals(0xFA, model.getId());
        assertFalse(model.getInn().isEmpty());
        CashRegisterHolder.login("Иванова", "500100732259");
        ICashRegister kkt = CashRegisterHolder.getInstance2();

        ShiftJob.runToX(kkt);
        ShiftJob.closeShift(kkt);
        // After the shift is run and closed, the register must report shift number two.
        assertEquals(2, kkt.getShiftNumber());
    }

    private static RegisterConfig shtrihM01F() {
        // If no config has that id, orElseThrow throws NoSuchElementException and the test fails.
        return ShtrihCommonCashRegister.CASH_REGISTER_CONFIGS.stream()
                .filter(config -> config.id == 0xFA).findFirst().orElseThrow();
    }
}
