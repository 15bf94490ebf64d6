/*
 * Abstract base for device drivers behind `ICashRegister`. It holds the connection model and gives
 * defaults for optional operations: no-ops, null, empty text, or fixed true/false flags. Throwing
 * calls such as `getDate`, `getShiftNumber`, `cashIncome`, `cashOutcome` and
 * `isShiftDurationInvalid` get NoEx wrappers that log the `CashRegisterException` and return a
 * fallback value instead. Concrete drivers override whatever their hardware actually supports.
 */
package ru.zalnera.cashregister.commons.kkt;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;

public abstract class CashRegister implements ICashRegister {
    public static final int PAYMENT_TYPE_CASH = 0;
    public static final int PAYMENT_TYPE_CASHLESS = 1;
    public static final int PAYMENT_TYPE_PREPAY = 2;
    public static final int PAYMENT_TYPE_POSTPAY = 3;
    public static final int PAYMENT_TYPE_CONSIDERATION = 4;

    protected final CashRegisterModel cashRegisterModel;

    /**
     * This class never reads the array; it is protected so subclasses can use it.
     */
    protected char[] ignoredCharacters = {'"', '\'', '&', '™', '\u00ab', '\u00bb', '“', '”', '„', '„'};

    private static final Logger LOG = LoggerFactory.getLogger(CashRegister.class);
    /**
     * Set to false in the constructor; only subclasses read or change it afterwards.
     */
    protected boolean enableFull;

    protected CashRegister(CashRegisterModel cashRegisterModel) {
        this.cashRegisterModel = cashRegisterModel;
        enableFull = false;
    }

    @Override
    public CashRegisterModel getCashRegisterModel() {
        return cashRegisterModel;
    }

    @Override
    public ChequeResult payCheque(Map<Integer, Long> payments, TaxSystem taxSystem) throws CashRegisterException {
        return null;
    }

    /**
     * Treats the long as hundredths. For example, 12345 becomes 123.45. Very large sums can lose
     * precision in the double.
     */
    protected static double castLongSumToDouble(long sum) {
        return ((double) sum) / 100.0;
    }

    @Override
    public boolean isShiftDurationInvalidNoEx(Date shiftOpenDate) {
        try {
            return isShiftDurationInvalid(shiftOpenDate);
        } catch (CashRegisterException e) {
            LOG.error("Can not check shift duration", e);
            return false;
        }
    }

    @Override
    public void feedCheque(int lines) throws CashRegisterException {

    }

    @Override
    public void cutCheque() throws CashRegisterException {

    }

    @Override
    public Date getCurrentDateTime(){
        try {
            return getDate();
        } catch (CashRegisterException e) {
            LOG.error("Failed to call getDate", e);
            return null;
        }
    }

    @Override
    public int getShiftNumberNoEx() {
        try {
            return getShiftNumber();
        } catch (CashRegisterException e) {
            LOG.error("Failed to call getShiftNumber", e);
            return 0;
        }
    }

    @Override
    public boolean hasNds20Support() throws CashRegisterException {
        return false;
    }

    @Override
    public void configureSettings() throws CashRegisterException {

    }

    @Override
    public ChequeResult cashIncomeNoEx(long sum) {
        try {
            return cashIncome(sum);
        } catch (CashRegisterException e) {
            LOG.error("Failed while calling cashIncome {}", sum, e);
            return new ChequeResult(e.getMessage());
        }
    }

    @Override
    public ChequeResult cashOutcomeNoEx(long amount) {
        try {
            return cashOutcome(amount);
        } catch (CashRegisterException e) {
            LOG.error("Failed to call cashOutcome with amount {}", amount, e);
            return new ChequeResult(e.getMessage());
        }
    }

    @Override
    public String getFirmwareVersion() throws CashRegisterException {
        // Empty text means the driver reports no firmware version.
        return "";
    }

    @Override
    public boolean isCashIncomeSupported() {
        return true;
    }

    @Override
    public boolean isCashOutcomeSupported() {
        return true;
    }

    @Override
    public boolean isXReportSupported() throws CashRegisterException {
        return true;
    }

    @Override
    public boolean isCorrectionReceiptSupported() {
        return true;
    }

    @Override
    public void continuePrinting() throws CashRegisterException {

    }

    @Override
    public void initializeFeature() throws CashRegisterException {

    }

    @Override
    public ChequeResult loadChequeResult() throws CashRegisterException {
        return null;
    }

    @Override
    public void createNonFiscalDocument() {

    }

    @Override
    public void printNonFiscalDocument(boolean inCheck) throws CashRegisterException {

    }

    @Override
    public void hasEnoughCashForRefund(long incomeSum) throws CashRegisterException {

    }

    @Override
    public void addHeaderString(String text) throws CashRegisterException {

    }

    @Override
    public void markingCodeCheck(List<ChequePosition> checksMarkingCodes) throws CashRegisterException {

    }
}
