/*
 * Declares the operations a cash register driver offers: opening and checking shifts and X/Z
 * reports, building a cheque from positions, customer contacts and payments, cash income and
 * outcome, correction receipts, free-form and non-fiscal printing, running totals and capability
 * checks. Sums are passed and returned as long values. Several calls come in pairs where the NoEx
 * form declares no CashRegisterException, so it can be called where a checked exception cannot be
 * handled; how it reports failure is left to the implementation.
 */
package ru.zalnera.cashregister.commons.kkt;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;

@SuppressWarnings("ALL")
public interface ICashRegister
{
    CashRegisterModel getCashRegisterModel();

    void login(String login, String password) throws CashRegisterException;

    void disconnect() throws CashRegisterException;

    ChequeResult openShift() throws CashRegisterException;

    boolean isShiftOpened() throws CashRegisterException;

    /**
     * Takes the same ofdSync flag as printNonFiscalDocument, and unlike reportX it returns a
     * ChequeResult.
     */
    ChequeResult reportZ(boolean ofdSync) throws CashRegisterException;

    void reportX() throws CashRegisterException;

    void openCheque(ChequeType chequeType, TaxSystem taxSystem) throws CashRegisterException;

    /**
     * The card choice is an int rather than a boolean; the overload below instead takes several
     * sums keyed by an Integer, so one call can split the payment.
     */
    ChequeResult payCheque(int payByCard, long paySum, TaxSystem taxSystem) throws CashRegisterException;

    ChequeResult payCheque(Map<Integer, Long> packetPaySums, TaxSystem taxSystem) throws CashRegisterException;

    void cancelCheque() throws CashRegisterException;

    /**
     * Declares no checked exception, so it fits cleanup paths where the throwing cancelCheque
     * would need its own handler.
     */
    void cancelChequeNoEx();

    void addPosition(ChequePosition position) throws CashRegisterException;

    void addClientEmailAddress(@NotNull String mailAddress) throws CashRegisterException;

    void addClientPhoneNumber(@NotNull String phoneNumber) throws CashRegisterException;

    ChequeResult cashIncome(long sum) throws CashRegisterException;

    ChequeResult cashIncomeNoEx(long sum);

    ChequeResult cashOutcome(long sum) throws CashRegisterException;

    ChequeResult cashOutcomeNoEx(long sum);

    /**
     * Takes separate cash and card sums plus an earlier document's date and number, and a
     * payByCard int as in payCheque.
     */
    ChequeResult correctionReceipt(CorrectionType correctionType,
                                   VatTax vatTax,
                                   TaxSystem taxSystem,
                                   int payByCard,
                                   Date chequeDocDate,
                                   String chequeDocNo,
                                   long cashSum,
                                   long cardSum
                                  ) throws CashRegisterException;

    void printString(@NotNull String textLine) throws CashRegisterException;

    void printDocument(List<String> lines) throws CashRegisterException;

    /**
     * Each total getter returns a long and may throw CashRegisterException, so a caller reading
     * several totals can fail partway through the set.
     */
    long getSellTotalSum() throws CashRegisterException;

    long getRefundTotalSum() throws CashRegisterException;

    long getIncomeTotalSum() throws CashRegisterException;

    long getOutcomeTotalSum() throws CashRegisterException;

    long getNotSendOfdChecks() throws CashRegisterException;

    long getCurrentMoneyTotalSum() throws CashRegisterException;

    long getCashSellTotalSum() throws CashRegisterException;

    long getCardSellTotalSum() throws CashRegisterException;

    long getCashRefundTotalSum() throws CashRegisterException;

    long getCardRefundTotalSum() throws CashRegisterException;

    int getShiftNumber() throws CashRegisterException;

    /**
     * getDate may throw while getCurrentDateTime declares no exception, so only the latter can be
     * called without a handler.
     */
    Date getDate() throws CashRegisterException;

    Date getCurrentDateTime();

    /**
     * The limit is a Date; the NoEx twin below returns a plain boolean with no checked exception.
     */
    boolean isShiftDurationInvalid(Date limit) throws CashRegisterException;

    boolean isShiftDurationInvalidNoEx(Date limit);

    boolean isConnected();

    /**
     * These direct print calls mirror the add calls further down in name and parameters: printLine
     * and addLine, printText and addText, printTextCenter and addTextCenter, printQrCode and
     * addQrCode.
     */
    void printLine(int n) throws CashRegisterException;

    void printTextCenter(String textCenter) throws CashRegisterException;

    void printText(String s) throws CashRegisterException;

    void printQrCode(String s) throws CashRegisterException;

    void feedCheque(int i) throws CashRegisterException;

    void cutCheque() throws CashRegisterException;

    OfdSettings getOfdSettings() throws CashRegisterException;

    void setOfdSettings(OfdSettings s) throws CashRegisterException;

    int getShiftNumberNoEx();

    FFD getFfdVersion() throws CashRegisterException;

    boolean hasNds20Support() throws CashRegisterException;

    void configureSettings() throws CashRegisterException;

    String getFirmwareVersion() throws CashRegisterException;

    /**
     * These two and isCorrectionReceiptSupported declare no exception, while isXReportSupported
     * and isCashRegisterAvailableForPrint may throw, so only those need a handler.
     */
    boolean isCashIncomeSupported();

    boolean isCashOutcomeSupported();

    boolean isXReportSupported() throws CashRegisterException;

    boolean isCorrectionReceiptSupported();

    boolean isCashRegisterAvailableForPrint() throws CashRegisterException;

    MarkingProcessor generateMarkingProcessor() throws CashRegisterException;

    void continuePrinting() throws CashRegisterException;

    void addCustomerName(String name) throws CashRegisterException;

    void addCustomerInn(String inn) throws CashRegisterException;

    void initializeFeature() throws CashRegisterException;

    ChequeResult loadChequeResult() throws CashRegisterException;

    void createNonFiscalDocument() throws CashRegisterException;

    void addQrCode(String qrCode) throws CashRegisterException;

    void addText(String text) throws CashRegisterException;

    void addLine(int n) throws CashRegisterException;

    void addTextCenter(String textCenter) throws CashRegisterException;

    void printNonFiscalDocument(boolean ofdSync) throws CashRegisterException;

    /**
     * Returns nothing, so a failed check can only reach the caller as a CashRegisterException.
     */
    void hasEnoughCashForRefund(long limit) throws CashRegisterException;

    void addHeaderString(String headerString) throws CashRegisterException;

    void addCustomerTags() throws CashRegisterException;

    /**
     * Both setters take boxed types, so null is accepted by the signature; what null means is left
     * to the implementation.
     */
    void setKMTimeout(Integer timeoutDistance);

    void setPrinted(Boolean printed);

    void markingCodeCheck(List<ChequePosition> positions) throws CashRegisterException;

}
