package ru.zalnera.cashregister.commons.kkt;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;

/**
 * The program's own register for working without a device ("Без кассы"). It prints nothing, but
 * keeps what a register keeps: the shift state, the shift and document numbers, the shift totals
 * and the cash in the drawer. All sums are in kopecks. The state is saved in the user preferences,
 * so an open shift survives a restart of the program as it would on a device.
 */
public class TestCashRegister extends CashRegister {
    private static final Logger LOG = LoggerFactory.getLogger(TestCashRegister.class);

    public static final int CASH_REGISTER_ID = 1000;
    /**
     * Listed first among the registers. Its connection type is local, so selecting it connects
     * right away without a connection screen.
     */
    public static final RegisterConfig NO_CASH_REGISTER = new RegisterConfig(
            Manufacturer.NO_REGISTER.getName(), Manufacturer.NO_REGISTER.getName(), CASH_REGISTER_ID,
            null, 0, ConnectionType.LOCALHOST);

    /**
     * 24 h = 86,400,000 ms.
     */
    private static final long SHIFT_DURATION = TimeUnit.HOURS.toMillis(24);

    /**
     * A single node named after the class, so every instance reads and writes the same state. The
     * keys here must match those in the constructor and in save().
     */
    private final Preferences state = Preferences.userRoot().node(TestCashRegister.class.getSimpleName());

    /**
     * Not saved: each new instance starts connected. Nothing in this class sets it back to true
     * after disconnect().
     */
    private boolean connected = true;

    private boolean shiftOpened;
    private int shiftNumber;
    private long shiftOpenTime;
    /**
     * Counts every document across shifts; reportZ does not reset it.
     */
    private int documentNumber;

    private long sellTotalSum;
    private long cashSellTotalSum;
    private long cardSellTotalSum;
    private long refundTotalSum;
    private long cashRefundTotalSum;
    private long cardRefundTotalSum;
    private long incomeTotalSum;
    private long outcomeTotalSum;
    private long cashInDrawer;

    /**
     * Type of the open cheque, null when no cheque is open.
     */
    private ChequeType chequeType;
    /**
     * In kopecks. Like chequeType, it is not saved, so an open cheque does not survive a restart.
     */
    private long chequeTotalSum;

    private TestCashRegister(CashRegisterModel cashRegisterModel) {
        super(cashRegisterModel);
        // On first run every key is missing, so the register starts with a closed shift, shift 0,
        // document 0 and an empty drawer.
        shiftOpened = state.getBoolean("shiftOpened", false);
        shiftNumber = state.getInt("shiftNumber", 0);
        shiftOpenTime = state.getLong("shiftOpenTime", 0);
        documentNumber = state.getInt("documentNumber", 0);
        sellTotalSum = state.getLong("sellTotalSum", 0);
        cashSellTotalSum = state.getLong("cashSellTotalSum", 0);
        cardSellTotalSum = state.getLong("cardSellTotalSum", 0);
        refundTotalSum = state.getLong("refundTotalSum", 0);
        cashRefundTotalSum = state.getLong("cashRefundTotalSum", 0);
        cardRefundTotalSum = state.getLong("cardRefundTotalSum", 0);
        incomeTotalSum = state.getLong("incomeTotalSum", 0);
        outcomeTotalSum = state.getLong("outcomeTotalSum", 0);
        cashInDrawer = state.getLong("cashInDrawer", 0);
    }

    public static TestCashRegister create(CashRegisterModel cashRegisterModel) {
        return new TestCashRegister(cashRegisterModel);
    }

    /**
     * Writes every persisted field, then flushes.
     */
    private void save() {
        state.putBoolean("shiftOpened", shiftOpened);
        state.putInt("shiftNumber", shiftNumber);
        state.putLong("shiftOpenTime", shiftOpenTime);
        state.putInt("documentNumber", documentNumber);
        state.putLong("sellTotalSum", sellTotalSum);
        state.putLong("cashSellTotalSum", cashSellTotalSum);
        state.putLong("cardSellTotalSum", cardSellTotalSum);
        state.putLong("refundTotalSum", refundTotalSum);
        state.putLong("cashRefundTotalSum", cashRefundTotalSum);
        state.putLong("cardRefundTotalSum", cardRefundTotalSum);
        state.putLong("incomeTotalSum", incomeTotalSum);
        state.putLong("outcomeTotalSum", outcomeTotalSum);
        state.putLong("cashInDrawer", cashInDrawer);
        try {
            state.flush();
        } catch (BackingStoreException e) {
            LOG.error("Failed to save the register state", e);
        }
    }

    /**
     * Every fiscal document gets the next number; the result carries it with the current time.
     */
    private ChequeResult newDocument() {
        // Incremented before saving, so the stored number is the one returned: after document 5
        // the next gets 6.
        documentNumber++;
        save();
        return loadChequeResult();
    }

    /**
     * Like a fiscal register, a cheque or a cash operation on a closed shift opens the shift first.
     */
    private void ensureShiftOpened() {
        if (!shiftOpened) {
            // openShift() issues its own document, so the first cheque on a closed shift takes two
            // numbers: one for the opening and one for the cheque.
            openShift();
        }
    }

    @Override
    public void login(String login, String password) {

    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * An already open shift stays as it is, and the last document is returned.
     */
    @Override
    public ChequeResult openShift() {
        // No new number and no save.
        if (shiftOpened) {
            return loadChequeResult();
        }
        shiftOpened = true;
        // The shift number only grows when a shift is really opened: shift 3 is followed by 4.
        shiftNumber++;
        shiftOpenTime = System.currentTimeMillis();
        return newDocument();
    }

    @Override
    public boolean isShiftOpened() {
        return shiftOpened;
    }

    /**
     * Closes the shift and clears its totals; the cash stays in the drawer.
     */
    @Override
    public ChequeResult reportZ(boolean ofdSync) {
        // Also runs on a closed shift and still issues a document. newDocument() saves the cleared
        // totals. shiftOpenTime is kept, which is harmless because the expiry check tests
        // shiftOpened first.
        shiftOpened = false;
        sellTotalSum = 0;
        cashSellTotalSum = 0;
        cardSellTotalSum = 0;
        refundTotalSum = 0;
        cashRefundTotalSum = 0;
        cardRefundTotalSum = 0;
        incomeTotalSum = 0;
        outcomeTotalSum = 0;
        return newDocument();
    }

    @Override
    public void reportX() {

    }

    @Override
    public void openCheque(ChequeType chequeType, TaxSystem taxSystem) {
        // Opening a cheque while another is open replaces it without error, and its positions are
        // dropped.
        ensureShiftOpened();
        this.chequeType = chequeType;
        chequeTotalSum = 0;
    }

    /**
     * Price in kopecks times quantity, rounded to the kopeck: 15050 x 0.5 gives 7525.
     */
    @Override
    public void addPosition(ChequePosition position) {
        // Math.round rounds halves up: 3 x 0.5 gives 1.5, which becomes 2.
        chequeTotalSum += Math.round(position.price * position.quantity);
    }

    @Override
    public ChequeResult payCheque(int payByCard, long paySum, TaxSystem taxSystem) throws CashRegisterException {
        // payByCard is used as the payment type key.
        return payCheque(Collections.singletonMap(payByCard, paySum), taxSystem);
    }

    /**
     * Closes the open cheque. The payments must cover the cheque total; any surplus is change and
     * is given from the cash part, so it may not exceed the cash paid. A refund pays its cash out
     * of the drawer, which must hold it.
     */
    @Override
    public ChequeResult payCheque(Map<Integer, Long> payments, TaxSystem taxSystem) throws CashRegisterException {
        long paid = 0;
        for (long sum : payments.values()) {
            paid += sum;
        }
        // Payment types other than cash and cashless still count towards paid, but go into neither
        // the cash nor the card totals.
        long cash = payments.getOrDefault(PAYMENT_TYPE_CASH, 0L);
        long card = payments.getOrDefault(PAYMENT_TYPE_CASHLESS, 0L);
        // With a total of 10000, paying 15000 in cash gives change 5000, so 10000 is recorded as
        // cash. Paying 12000 by card alone gives change 2000 > 0 cash, which throws. Paying less
        // than the total makes the change negative and also throws.
        long change = paid - chequeTotalSum;
        if (change < 0 || change > cash) {
            // Thrown before anything changes, so the cheque stays open with its total.
            throw new CashRegisterException(CashRegisterException.INVALID_VALUE);
        }
        cash -= change;
        if (chequeType == ChequeType.CHEQUE_TYPE_RETURN) {
            // Checked before any total moves. When the drawer is short, nothing changes and the
            // cheque stays open.
            hasEnoughCashForRefund(cash);
            refundTotalSum += chequeTotalSum;
            cashRefundTotalSum += cash;
            cardRefundTotalSum += card;
            cashInDrawer -= cash;
        } else {
            sellTotalSum += chequeTotalSum;
            cashSellTotalSum += cash;
            cardSellTotalSum += card;
            cashInDrawer += cash;
        }
        chequeType = null;
        chequeTotalSum = 0;
        return newDocument();
    }

    @Override
    public void cancelCheque() {
        // Issues no document and leaves the shift totals and the drawer as they are.
        chequeType = null;
        chequeTotalSum = 0;
    }

    @Override
    public void cancelChequeNoEx() {
        cancelCheque();
    }

    /**
     * Throws when the drawer holds less cash than the refund pays out.
     */
    @Override
    public void hasEnoughCashForRefund(long cashSum) throws CashRegisterException {
        if (cashSum > cashInDrawer) {
            throw new CashRegisterException(CashRegisterException.SHTRIH_NOT_ENOUGH_CASH);
        }
    }

    @Override
    public ChequeResult cashIncome(long sum) {
        // A cash deposit on a closed shift opens the shift first, and the opening takes a document
        // number of its own.
        ensureShiftOpened();
        incomeTotalSum += sum;
        cashInDrawer += sum;
        return newDocument();
    }

    /**
     * Throws when the drawer holds less cash than is taken out.
     */
    @Override
    public ChequeResult cashOutcome(long sum) throws CashRegisterException {
        ensureShiftOpened();
        // The shift opened above stays open and saved even when this throws.
        if (sum > cashInDrawer) {
            throw new CashRegisterException(CashRegisterException.SHTRIH_NOT_ENOUGH_CASH);
        }
        outcomeTotalSum += sum;
        cashInDrawer -= sum;
        return newDocument();
    }

    /**
     * A correction of income that was not registered: its cash part goes into the drawer.
     */
    @Override
    public ChequeResult correctionReceipt(CorrectionType correctionType, VatTax vatTax, TaxSystem taxSystem,
                                          int payByCard, Date chequeDocDate, String chequeDocNo,
                                          long sum, long taxSum) {
        ensureShiftOpened();
        // Only a cash correction changes the drawer. The shift totals stay as they are, whatever
        // the correction type.
        if (payByCard == PAYMENT_TYPE_CASH) {
            cashInDrawer += sum;
        }
        return newDocument();
    }

    /**
     * The last document's number with the current time.
     */
    @Override
    public ChequeResult loadChequeResult() {
        // The date is the time of the call, not the time the document was made. Repeated calls
        // give the same number.
        return new ChequeResult(String.valueOf(documentNumber), new Date());
    }

    @Override
    public long getSellTotalSum() {
        return sellTotalSum;
    }

    @Override
    public long getRefundTotalSum() {
        return refundTotalSum;
    }

    @Override
    public long getIncomeTotalSum() {
        return incomeTotalSum;
    }

    @Override
    public long getOutcomeTotalSum() {
        return outcomeTotalSum;
    }

    @Override
    public long getNotSendOfdChecks() {
        // There is no OFD, so nothing ever waits to be sent.
        return 0;
    }

    @Override
    public long getCurrentMoneyTotalSum() {
        return cashInDrawer;
    }

    @Override
    public long getCashSellTotalSum() {
        return cashSellTotalSum;
    }

    @Override
    public long getCardSellTotalSum() {
        return cardSellTotalSum;
    }

    @Override
    public long getCashRefundTotalSum() {
        return cashRefundTotalSum;
    }

    @Override
    public long getCardRefundTotalSum() {
        return cardRefundTotalSum;
    }

    @Override
    public int getShiftNumber() {
        return shiftNumber;
    }

    @Override
    public Date getDate() {
        return new Date();
    }

    /**
     * An open shift is over after 24 hours from its opening; the given date is not used.
     */
    @Override
    public boolean isShiftDurationInvalid(Date limit) {
        // A shift opened at 09:00 is over only after 09:00 the next day, strictly more than 24 h
        // later. A closed shift never counts as expired.
        return shiftOpened && System.currentTimeMillis() - shiftOpenTime > SHIFT_DURATION;
    }

    @Override
    public FFD getFfdVersion() {
        return FFD.FFD_12;
    }

    @Override
    public OfdSettings getOfdSettings() {
        return null;
    }

    @Override
    public void setOfdSettings(OfdSettings s) {

    }

    @Override
    public boolean isCashRegisterAvailableForPrint() {
        // This register prints nothing, so callers see it as unavailable for printing.
        return false;
    }

    @Override
    public MarkingProcessor generateMarkingProcessor() {
        return null;
    }

    @Override
    public void addClientEmailAddress(@NotNull String mailAddress) {

    }

    @Override
    public void addClientPhoneNumber(@NotNull String phoneNumber) {

    }

    @Override
    public void addCustomerName(String name) {

    }

    @Override
    public void addCustomerInn(String inn) {

    }

    @Override
    public void addCustomerTags() {

    }

    @Override
    public void printString(@NotNull String textLine) {

    }

    @Override
    public void printDocument(List<String> lines) {

    }

    @Override
    public void printLine(int n) {

    }

    @Override
    public void printTextCenter(String textCenter) {

    }

    @Override
    public void printText(String s) {

    }

    @Override
    public void printQrCode(String s) {

    }

    @Override
    public void addQrCode(String qrCode) {

    }

    @Override
    public void addText(String text) {

    }

    @Override
    public void addLine(int n) {

    }

    @Override
    public void addTextCenter(String textCenter) {

    }

    @Override
    public void setKMTimeout(Integer timeoutDistance) {

    }

    @Override
    public void setPrinted(Boolean printed) {

    }
}
