package ru.zalnera.cashregister.commons.kkt.atol;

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
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegisterConfigHolder;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.kkt.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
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

    @TempDir
    Path dataDir;

    @BeforeEach
    void setUp() throws Exception {
        CashRegisterHolder.setAtolCashRegisterFactoryInterface(new LazyImplementationAtolFptrWindows());
        CashRegisterHolder.initialize(dataDir + File.separator);
    }

    @Test
    void shiftWithSaleRefundAndCashInKeepsTheShiftCountersUntilTheZReport() throws Exception {
        CashRegisterModel model = CashRegisterHolder.reinitialize(AtolCashRegisterConfigHolder.getById(67), "127.0.0.11");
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
        assertEquals(Integer.parseInt(refund.number) + 1, Integer.parseInt(z.number));
        assertFalse(kkt.isShiftOpened());
        assertEquals(0, ShiftUtils.getSellTotalSum());
        assertEquals(65000, ShiftUtils.getCurrentMoneyTotalSum());
    }

    @Test
    void cableConnectionSearchesThePortAndReadsTheRegisterData() throws Exception {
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
        CashRegisterHolder.getInstance2().openShift();

        ChequeResult refund = PaymentProcessor.refund(check(new RefundCheck(), line("Молоко", 7550, 1)), Map.of(0, 7550L), null);

        assertFalse(refund.isSuccessful);
        assertEquals(0, ShiftUtils.getRefundTotalSum());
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
