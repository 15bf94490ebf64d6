package ru.zalnera.cashregister.commons.kkt.shtrih;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCommonCashRegister;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.kkt.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.model.check.PaymentCheck;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.utils.ShiftUtils;

/**
 * A Shtrih register (Штрих-М-01Ф, on the classic_interface stand-in) through CashRegisterHolder
 * as the program joins it: a shift with a sale, a refund, a cash-in and both reports.
 */
class ShtrihCashRegisterJobsTest {

    @TempDir
    Path dataDir;

    @BeforeEach
    void setUp() throws Exception {
        CashRegisterHolder.initialize(dataDir + File.separator);
    }

    @Test
    void shiftWithSaleRefundAndCashInKeepsTheShiftCountersUntilTheZReport() throws Exception {
        CashRegisterModel model = CashRegisterHolder.reinitialize(shtrihM01F(), "127.0.0.31");
        assertEquals(0xFA, model.getId());
        assertFalse(model.getInn().isEmpty());
        CashRegisterHolder.login("Иванова", "500100732259");
        ICashRegister kkt = CashRegisterHolder.getInstance2();

        assertTrue(kkt.openShift().isSuccessful);
        assertTrue(kkt.isShiftOpened());
        ChequeResult sale = PaymentProcessor.payment(check(new PaymentCheck(), line("Хлеб", 15000, 1), line("Молоко", 7550, 2)),
                Map.of(0, 30100L), null, null);
        assertTrue(sale.isSuccessful, sale.error);
        ChequeResult refund = PaymentProcessor.refund(check(new RefundCheck(), line("Молоко", 7550, 2)), Map.of(0, 15100L), null);
        assertTrue(refund.isSuccessful, refund.error);
        kkt.cashIncome(50000);
        kkt.reportX();

        assertEquals(1, kkt.getShiftNumber());
        assertEquals(30100, ShiftUtils.getSellTotalSum());
        assertEquals(30100, ShiftUtils.getCashSellTotalSum());
        assertEquals(15100, ShiftUtils.getRefundTotalSum());
        assertEquals(15100, ShiftUtils.getCashRefundTotalSum());
        assertEquals(50000, ShiftUtils.getIncomeTotalSum());
        assertEquals(0, ShiftUtils.getOutcomeTotalSum());
        assertEquals(65000, ShiftUtils.getCurrentMoneyTotalSum());
        assertEquals(0, ShiftUtils.getStartShiftTotalSum());

        ChequeResult z = kkt.reportZ(false);
        assertTrue(z.isSuccessful);
        assertFalse(kkt.isShiftOpened());
        assertEquals(2, kkt.getShiftNumber());
        assertEquals(0, ShiftUtils.getSellTotalSum());
        assertEquals(65000, ShiftUtils.getCurrentMoneyTotalSum());
    }

    @Test
    void saleWithoutAnOpenShiftFailsAndLeavesNoReceiptOpen() throws Exception {
        CashRegisterHolder.reinitialize(shtrihM01F(), "127.0.0.32");
        ICashRegister kkt = CashRegisterHolder.getInstance2();

        ChequeResult sale = PaymentProcessor.payment(check(new PaymentCheck(), line("Хлеб", 15000, 1)), Map.of(0, 15000L), null, null);

        assertFalse(sale.isSuccessful);
        assertFalse(kkt.isShiftOpened());
        assertEquals(0, ShiftUtils.getSellTotalSum());
    }

    private static RegisterConfig shtrihM01F() {
        return ShtrihCommonCashRegister.CASH_REGISTER_CONFIGS.stream()
                .filter(config -> config.id == 0xFA).findFirst().orElseThrow();
    }

    private static Check check(Check check, CheckItem... items) {
        check.setCheckItems(Arrays.asList(items));
        check.setTaxSystem(TaxSystem.OSN);
        return check;
    }

    private static CheckItem line(String name, long price, int quantity) {
        Tax vat = new Tax();
        vat.setVat(true);
        vat.setNumerator(20);
        vat.setDenominator(100);
        return new CheckItem.Builder()
                .withItem(new Item())
                .withName(name)
                .withVatTax(vat)
                .withPrice(price)
                .withQuantity(BigDecimal.valueOf(quantity))
                .build();
    }
}
