package ru.zalnera.cashregister.commons.kkt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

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

/**
 * The shift the device register tests run on a connected, logged-in register: a sale of two lines
 * in cash, a refund of one line, a cash-in and the X report, with the counters the shift screen
 * reads; then the Z report.
 */
public final class ShiftJob {

    private ShiftJob() {
    }

    /**
     * Runs the shift up to its X report and returns the refund's result.
     */
    public static ChequeResult runToX(ICashRegister kkt) throws Exception {
        assertTrue(kkt.openShift().isSuccessful);
        assertTrue(kkt.isShiftOpened());
        // Sale: 150.00 + 75.50 x 2 = 301.00, paid exactly under payment type 0, which the counters
        // below count as cash.
        ChequeResult sale = PaymentProcessor.payment(check(new PaymentCheck(), line("Хлеб", 15000, 1), line("Молоко", 7550, 2)),
                Map.of(0, 30100L), null, null);
        assertTrue(sale.isSuccessful, sale.error);
        // Refund of the second line: 75.50 x 2 = 151.00, in cash.
        ChequeResult refund = PaymentProcessor.refund(check(new RefundCheck(), line("Молоко", 7550, 2)), Map.of(0, 15100L), null);
        assertTrue(refund.isSuccessful, refund.error);
        kkt.cashIncome(50000);
        kkt.reportX();

        // Shift 1 and the empty starting drawer below hold only on a register with no earlier
        // shifts or cash.
        assertEquals(1, kkt.getShiftNumber());
        assertEquals(30100, ShiftUtils.getSellTotalSum());
        assertEquals(30100, ShiftUtils.getCashSellTotalSum());
        assertEquals(15100, ShiftUtils.getRefundTotalSum());
        assertEquals(15100, ShiftUtils.getCashRefundTotalSum());
        assertEquals(50000, ShiftUtils.getIncomeTotalSum());
        assertEquals(0, ShiftUtils.getOutcomeTotalSum());
        // Drawer: 301.00 sold - 151.00 refunded + 500.00 cashed in = 650.00.
        assertEquals(65000, ShiftUtils.getCurrentMoneyTotalSum());
        assertEquals(0, ShiftUtils.getStartShiftTotalSum());
        return refund;
    }

    /**
     * The Z report closes the shift and clears its counters; the cash stays in the drawer.
     */
    public static ChequeResult closeShift(ICashRegister kkt) throws Exception {
        ChequeResult z = kkt.reportZ(false);
        assertTrue(z.isSuccessful);
        assertFalse(kkt.isShiftOpened());
        assertEquals(0, ShiftUtils.getSellTotalSum());
        // The 650.00 left after runToX.
        assertEquals(65000, ShiftUtils.getCurrentMoneyTotalSum());
        return z;
    }

    /**
     * Replaces the check's items, sets the OSN tax system and returns the same check.
     */
    public static Check check(Check check, CheckItem... items) {
        check.setCheckItems(Arrays.asList(items));
        check.setTaxSystem(TaxSystem.OSN);
        return check;
    }

    public static CheckItem line(String name, long price, int quantity) {
        // Every line carries VAT at 20/100.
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
