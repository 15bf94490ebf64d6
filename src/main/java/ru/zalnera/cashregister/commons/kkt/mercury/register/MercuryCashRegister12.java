/*
 * Drives a fiscal cash register through a remote API and keeps a local cache of its status and
 * sales counters. Every device call goes through `mercuryApi.getApi()`, runs synchronously with
 * `execute()`, and turns a nonzero device result into a `MercuryCashRegister_FFD1_2_Exception`. A
 * receipt is built up over several calls: `openCheque` creates a fresh document builder, then
 * positions, buyer data and a header are added, and `payCheque` sends the whole document and
 * resets that state. Because of this, `login` must run before `openShift`, `reportZ` or
 * `openCheque`, which copy the cashier name, and `openCheque` must run before `addPosition`, the
 * client and customer setters and `payCheque`, which use builders it creates. After shift, receipt
 * and cash operations, `refreshCashregisterData` reloads the cached status and counters that the
 * getters read. Non-fiscal text is queued as markup strings in `itemText` and sent as one slip by
 * `printNonFiscalDocument`.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.register;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Response;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.mercury.MercuryCashRegister_FFD1_2_Exception;
import ru.zalnera.cashregister.commons.kkt.mercury.connector.MercuryCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose.CycleCloseRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleopen.CycleOpenRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck.IndustryProperties;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck.LabelCheckRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept.BuyerInfo;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept.Document;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept.OperationsItem;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept.ReceptRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus.CashBoxStatusResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus.Reg;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus.Status;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashmovement.CashMovementResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleclose.CycleCloseResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cyclecounters.CycleCountersResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleopen.CycleOpenResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.fscounters.FsCountersResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.LabelCheckResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.login.LoginResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.print.PrintResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.recept.ReceiptResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.xreport.XReportResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.helpers.ApiHelper12;
import ru.zalnera.cashregister.commons.kkt.model.AmountUtils;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;
import ru.zalnera.cashregister.commons.kkt.shtrih.marking.MarkingDataProcessor;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class MercuryCashRegister12 extends CashRegister {

    protected static final Logger LOG = LoggerFactory.getLogger(ru.zalnera.cashregister.commons.kkt.mercury.register.MercuryCashRegister12.class);

    // Unmarked receipt positions in the order they were added; sent as the document's operations
    // and cleared in the `finally` block of `payCheque`.
    private final List<OperationsItem> operationsItems = new ArrayList<>();

    // Positions with a marking code, each carrying the register's label-check result; sent
    // separately as labeled operations and also cleared when `payCheque` finishes.
    private final List<OperationsItem> labledOperationsItems = new ArrayList<>();

    // Typed API helper taken from the connector; every device request is built from `getApi()`.
    private final ApiHelper12 mercuryApi;

    public static final int CASH_REGISTER_ID = 10001;

    // Static description of the supported register model and its localhost connection, with
    // `CASH_REGISTER_ID` as its identifier.
    public static final RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(Manufacturer.MERCURY.getName(), "НЕВА-01-Ф", CASH_REGISTER_ID, "НЕВА-01-Ф", 1, ConnectionType.LOCALHOST);

    // Set by `login` and copied into shift-open, shift-close and receipt documents, so it stays
    // null until `login` has run.
    private String cashierName;

    private String cashierInn;

    private ReceptRequest receptResponse;

    // Created fresh by `openCheque`; added to the receipt only if the customer setters filled
    // something in.
    private BuyerInfo.Builder buyerInfoBuilder;

    // Ruble amounts parsed from the device's string counters. `clearData` zeroes them, and
    // `reports` and `handlerReportX` fill them. The kopeck getters read them through `toKopecks`.
    private Float sellTotalSum = 0f;

    private Float refundTotalSum = 0f;

    private Float cashRefundTotalSum = 0f;

    private Float cardRefundTotalSum = 0f;

    private long correctionCount = 0;

    private Float cashSellTotalSum = 0f;

    private Float cardSellTotalSum = 0f;

    // Fixed at zero, so the income and outcome getters always return 0 and add nothing to
    // `getCurrentMoneyTotalSum`.
    private final Float incomeSum = 0f;

    private final Float outcomeSum = 0f;

    // Optional receipt header; used by the next `payCheque` only when it is not blank, then reset
    // to null.
    private String headerString = null;

    // Receipt under construction. It is null before the first `openCheque` and again after every
    // `payCheque`, so `addPosition` and the client setters need a new `openCheque` after each
    // payment.
    private Document.Builder documentBuilder;

    // Queue of printer markup fragments for the next slip; emptied by `createNonFiscalDocument`,
    // `printNonFiscalDocument` and `payCheque`.
    private final List<String> itemText = new ArrayList<>();

    private final MercuryCashRegisterConnector cashRegisterConnector;

    // When true, receipts are sent with print flag 0 and slips are sent to the printer. When
    // false, receipts use flag 1 and queued slips are dropped.
    private Boolean isPrint  = true;

    private final MarkingProcessor<String> markingProcessor;

    // One parser shared by all instances. Being static, it is already set when the constructor
    // calls `generateMarkingProcessor`.
    private static final MarkingDataParser markingDataParser = new MarkingDataParser();

    // Running total of price times quantity for the open receipt; reset by `openCheque`.
    private long amount = 0;

    // The pair converts a day.month.year'T'time string into a year-month-day string for industry
    // properties.
    private final DateTimeFormatter inputDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy'T'HH:mm:ss");

    private final DateTimeFormatter outputDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    // Captures the connector and its API, then loads shift counters. `reportXHidden` only logs
    // failures, so construction succeeds even when the counters cannot be read.
    public MercuryCashRegister12(MercuryCashRegisterConnector mercuryCashRegisterConnector) throws CashRegisterException {
        super(mercuryCashRegisterConnector.getCashRegisterModel());

        cashRegisterConnector = mercuryCashRegisterConnector;

        mercuryApi = (ApiHelper12) mercuryCashRegisterConnector.getMercuryApi();

        markingProcessor = generateMarkingProcessor();

        reportXHidden();
    }

    // Returns the connector's cached status. It is null after `disconnect` until `refreshCashBox`
    // runs, and callers that chain getters on it then throw `NullPointerException`.
    private CashBoxStatusResponse getCashBox() {
        return (CashBoxStatusResponse) cashRegisterConnector.getCashBox();
    }

    // Stores the cashier before the call, so the name is kept even if login fails. Only a 2xx
    // reply with a nonzero result throws. A non-2xx reply or an empty body passes silently, and an
    // I/O failure becomes code -6.
    @Override
    public void login(String userName, String userInn) throws CashRegisterException {
        cashierName = userName;
        cashierInn = userInn;
        Call<LoginResponse> response = mercuryApi.getApi().login();
        try {
            Response<LoginResponse> loginResponse = response.execute();
            if (loginResponse.isSuccessful()) {
                LoginResponse login = loginResponse.body();
                // A null body counts as result 0, so the dereference of `login` inside the branch
                // is only reached when the body exists.
                if ((login != null ? login.getResult() : 0) != 0) {
                    throw new MercuryCashRegister_FFD1_2_Exception(login.getResult(), login.getMessage());
                }
            }
        } catch (IOException e) {
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        }
    }

    @Override
    public void disconnect() {
        cashRegisterConnector.setCashBox(null);
    }

    // Opens a shift in the cashier's name. It returns the shift-open document's number and time,
    // or the last document's data when the device answers 24. A non-2xx reply returns null, but
    // the cache is still refreshed.
    @Override
    public ChequeResult openShift() throws CashRegisterException {
        ChequeResult chequeResult = null;

        ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleopen.Document document = new ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleopen.Document();

        document.setCashier(cashierName);

        CycleOpenRequest request = CycleOpenRequest.CycleOpenRequestBuilder.aCycleOpenRequest()
                .withDocument(document)
                .build();

        Call<CycleOpenResponse> response = mercuryApi.getApi().openShift(request);
        try {
            Response<CycleOpenResponse> cycleOpenResponse = response.execute();
            if (cycleOpenResponse.isSuccessful()) {
                CycleOpenResponse openResponse = cycleOpenResponse.body();
                // A missing body is treated as result -1 with an empty message, which falls to the
                // default branch and throws.
                int result = openResponse != null ? openResponse.getResult() : -1;
                String message = openResponse != null ? openResponse.getMessage() : "";
                if (result != 0) {
                    switch (result) {
                        // Result 24 is not raised as an error. The result comes from the status
                        // cached before the refresh, so it describes the last fiscal document the
                        // register already knows about.
                        case 24:
                            chequeResult = loadChequeResult();
                            break;
                        case 1005:
                            throw new MercuryCashRegister_FFD1_2_Exception(1005, "Нет бумаги в принтере");
                        default:
                            throw new MercuryCashRegister_FFD1_2_Exception(result, message);
                    }
                } else {
                    // `dt` must be an ISO date-time with an offset; `OffsetDateTime.parse` throws
                    // `DateTimeParseException` otherwise.
                    chequeResult = new ChequeResult(String.valueOf(openResponse.getDocument().getDocNumber()), DateTimeUtils.toDate(OffsetDateTime.parse(openResponse.getDocument().getDt()).toInstant()));
                }
            }
            // Runs whenever no exception was thrown, including after result 24 or a non-2xx reply,
            // so the shift flag and counters match the device afterwards.
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        }
        return chequeResult;
    }

    // Number of the last fiscal document in the cached status; throws `NullPointerException` when
    // nothing is cached.
    private int getCheckNumber() {
        return getCashBox().getStatus().getFs().getStatus().getLastFd();
    }

    // Reads only the cached status and does not query the device; reports false when nothing is
    // cached.
    @Override
    public boolean isShiftOpened() throws CashRegisterException {
        return getCashBox() != null ? getCashBox().getStatus().getFs().isCycleIsOpen() : false;
    }

    // Closes the shift. `useSimpleForm` is sent as query flag 1 (true) or 0 (false). Every nonzero
    // result throws, with the paper-out message for 1005. Success returns the closing document's
    // number and time, and the counters are then reloaded.
    @Override
    public ChequeResult reportZ(boolean useSimpleForm) throws CashRegisterException {
        ChequeResult chequeResult = null;

        ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose.Document document = new ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose.Document();

        document.setCashier(cashierName);

        CycleCloseRequest request = CycleCloseRequest.CycleCloseRequestBuilder.aCycleCloseRequest()
                .withDocument(document)
                .build();
        Call<CycleCloseResponse> response = mercuryApi.getApi().closeShift(useSimpleForm ? 1 : 0, request);
        try {
            Response<CycleCloseResponse> cycleCloseResponse = response.execute();
            if (cycleCloseResponse.isSuccessful()) {
                CycleCloseResponse cycleClose = cycleCloseResponse.body();
                int result = cycleClose != null ? cycleClose.getResult() : -1;
                String message = cycleClose != null ? cycleClose.getMessage() : "";
                if (result != 0) {
                    if (result == 1005) {
                        throw new MercuryCashRegister_FFD1_2_Exception(1005, "Нет бумаги в принтере");
                    } else {
                        throw new MercuryCashRegister_FFD1_2_Exception(result, message);
                    }
                }
                // Reached only with result 0, which requires a non-null body, so `cycleClose` is
                // not null here.
                OffsetDateTime odt = OffsetDateTime.parse(cycleClose.getDocument().getDt());

                chequeResult = new ChequeResult(String.valueOf(cycleClose.getDocument().getDocNumber()), DateTimeUtils.toDate(odt.toInstant()));
            }

            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        }
        return chequeResult;
    }

    // Zeroes every mutable counter before a reload. If `reports` then throws, the getters return
    // zeros rather than values from before the operation.
    private void clearData() {
        sellTotalSum = 0f;
        refundTotalSum = 0f;
        cashRefundTotalSum = 0f;
        cardRefundTotalSum = 0f;
        correctionCount = 0;
        cashSellTotalSum = 0f;
        cardSellTotalSum = 0f;
    }

    // Asks the device to print an X report with flag 0. It does not touch the cached counters;
    // `reportXHidden` does that without printing.
    @Override
    public void reportX() throws CashRegisterException {
        Call<XReportResponse> response = mercuryApi.getApi().xreport(0);
        try {
            Response<XReportResponse> xReportResponse = response.execute();
            if (xReportResponse.isSuccessful()) {
                XReportResponse xReport = xReportResponse.body();
                int result = xReport != null ? xReport.getResult() : -1;
                String message = xReport != null ? xReport.getMessage() : "";
                if (result != 0) {
                    if (result == 1005) {
                        throw new MercuryCashRegister_FFD1_2_Exception(1005, "Нет бумаги в принтере");
                    } else {
                        throw new MercuryCashRegister_FFD1_2_Exception(result, message);
                    }
                }
            }
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-1, e.getMessage());
        }
    }

    // Copies the current shift's counters into the fields. A null body throws code 1001, and a
    // nonzero result throws with the device's message. A non-2xx reply changes nothing. Unparsable
    // counter strings raise `NumberFormatException`.
    private void handlerReportX(Call<CycleCountersResponse> response) throws IOException, ParseException, CashRegisterException {
        Response<CycleCountersResponse> cycleCountersResponse = response.execute();
        if (cycleCountersResponse.isSuccessful()) {
            CycleCountersResponse cycleCounters = cycleCountersResponse.body();
            if (cycleCounters == null || cycleCounters.getResult() != 0) {
                throw new MercuryCashRegister_FFD1_2_Exception(cycleCounters != null ? cycleCounters.getResult() : 1001, cycleCounters != null ? cycleCounters.getMessage() : "Empty message");
            } else {
                // Each counter arrives as a decimal ruble string. For example, "1250.50" becomes
                // 1250.5f, which `toKopecks` later turns into 125050.
                sellTotalSum = Float.parseFloat(cycleCounters.getCycleCounters().getDebit().getTotalAmount());
                cardSellTotalSum = Float.parseFloat(cycleCounters.getCycleCounters().getDebit().getCard());
                cashSellTotalSum = Float.parseFloat(cycleCounters.getCycleCounters().getDebit().getCash());

                refundTotalSum = Float.parseFloat(cycleCounters.getCycleCounters().getDebitRefund().getTotalAmount());
                cashRefundTotalSum = Float.parseFloat(cycleCounters.getCycleCounters().getDebitRefund().getCash());
                cardRefundTotalSum = Float.parseFloat(cycleCounters.getCycleCounters().getDebitRefund().getCard());

                correctionCount = cycleCounters.getCycleCounters().getCorrections().getCount();
            }
        }
    }

    // Loads shift counters for the getters. Checked exceptions are only logged and the fields keep
    // their last values, but runtime exceptions such as `NumberFormatException` still propagate.
    private void reportXHidden() {
        Call<CycleCountersResponse> response = mercuryApi.getApi().cycleCounters();
        try {
            handlerReportX(response);
        } catch (IOException | ParseException | CashRegisterException e) {
            LOG.error("reportX", e);
        }
    }

    // Starts a receipt. Sell sets payment attribute 1 and return sets 2; other cheque types leave
    // it unset. Document type 3 and the cashier are fixed here. The tax system argument is not
    // used here; `payCheque` sets it.
    @Override
    public void openCheque(ChequeType checkType, TaxSystem taxSystem) throws CashRegisterException {
        receptResponse = ReceptRequest.newBuilder().build();
        documentBuilder = Document.newBuilder();
        if (checkType == ChequeType.CHEQUE_TYPE_SELL) {
            documentBuilder.withPaymentAttr(1);
        } else if (checkType == ChequeType.CHEQUE_TYPE_RETURN) {
            documentBuilder.withPaymentAttr(2);
        }
        documentBuilder.withCashier(cashierName);
        documentBuilder.withCashierInn(cashierInn);
        documentBuilder.withType(3);
        operationsItems.clear();
        buyerInfoBuilder = BuyerInfo.newBuilder();
        amount = 0;
    }

    // The single-payment variant is not supported by this register; callers must use the map-based
    // `payCheque`.
    @Override
    public ChequeResult payCheque(int closeType, long sum, TaxSystem taxSystem) throws CashRegisterException {
        throw new MercuryCashRegister_FFD1_2_Exception(CashRegisterException.NOT_IMPLEMENTED, "Не реализовано");
    }

    // The order matters. The cache is dropped and fetched again, the counters are zeroed, storage
    // totals are loaded, and then shift totals overwrite them. If `reports` throws, the shift load
    // is skipped and the counters stay at zero.
    private void refreshCashregisterData() throws CashRegisterException, ParseException, IOException {
        disconnect();
        cashRegisterConnector.refreshCashBox();
        clearData();
        reports();
        reportXHidden();
    }

    // Loads the fiscal storage's cumulative counters into the same fields `handlerReportX` uses.
    // Every failure, including a device result code, is rethrown as code -6 with the original
    // message, so the device code is lost.
    private void reports() throws MercuryCashRegister_FFD1_2_Exception {
        Call<FsCountersResponse> response = mercuryApi.getApi().fsCounters();
        try {
            Response<FsCountersResponse> fsCountersResponse = response.execute();
            if (fsCountersResponse.isSuccessful()) {
                FsCountersResponse fsCounters = fsCountersResponse.body();
                if (fsCounters == null || fsCounters.getResult() != 0) {
                    throw new MercuryCashRegister_FFD1_2_Exception(fsCounters != null ? fsCounters.getResult() : 1001, fsCounters != null ? fsCounters.getMessage() : "Empty message");
                } else {
                    sellTotalSum = Float.parseFloat(fsCounters.getFsCounters().getDebit().getTotalAmount());
                    cardSellTotalSum = Float.parseFloat(fsCounters.getFsCounters().getDebit().getCard());
                    cashSellTotalSum = Float.parseFloat(fsCounters.getFsCounters().getCredit().getCash());

                    refundTotalSum = Float.parseFloat(fsCounters.getFsCounters().getDebitRefund().getTotalAmount());
                    cashRefundTotalSum = Float.parseFloat(fsCounters.getFsCounters().getDebitRefund().getCash());
                    cardRefundTotalSum = Float.parseFloat(fsCounters.getFsCounters().getDebitRefund().getCard());

                    correctionCount = fsCounters.getFsCounters().getCorrections().getCount();
                }
            }
        } catch (IOException | MercuryCashRegister_FFD1_2_Exception e) {
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        }
    }

    // Completes the open receipt and sends it. On result 0 it returns the fiscal document's number
    // and time. Result 1005 throws the paper-out error. Any other nonzero result is returned
    // inside the `ChequeResult` as an exception instead of being thrown. A non-2xx reply throws
    // with the HTTP code and message.
    @Override
    public ChequeResult payCheque(Map<Integer, Long> payments, TaxSystem taxSystem) throws CashRegisterException {

        ChequeResult chequeResult = null;

        documentBuilder.withTax(getTaxSystemCode(taxSystem));
        // Falls back to a single space when there is no cached status or any link in the chain is
        // null, so the place field is never null.
        documentBuilder.withPlace(Optional.ofNullable(getCashBox())
                .map(CashBoxStatusResponse::getStatus).map(Status::getReg)
                .map(Reg::getPlace).orElse(" "));
        // `isEmpty` keeps an untouched buyer block out of the document; it still requires
        // `openCheque` to have created the builder.
        if (!buyerInfoBuilder.isEmpty()) {
            documentBuilder.withBuyerInfo(buyerInfoBuilder.build());
        }
        documentBuilder.withFtsSite("www.nalog.ru");

        // Each key selects a payment kind through `setSum`, and each amount in kopecks is passed
        // through `AmountUtils.toRubles`. For example, {0: 10000, 1: 5000} fills both the cash and
        // card fields.
        for (Map.Entry<Integer, Long> payment : payments.entrySet()) {
            setSum(payment.getKey(), AmountUtils.toRubles(payment.getValue()));
        }
        if (CollectionUtils.isNotEmpty(operationsItems)) {
            documentBuilder.withOperations(operationsItems);
        }
        if (CollectionUtils.isNotEmpty(labledOperationsItems)) {
            documentBuilder.withLabledOperations(labledOperationsItems);
        }
        if (StringUtils.isNotBlank(headerString)) {
            documentBuilder.withHeader(headerString);
        }

        // Builds a new request around the finished document; the print flag is 0 when printing and
        // 1 otherwise.
        Call<ReceiptResponse> response = mercuryApi.getApi().receipt(isPrint ? 0 : 1, ReceptRequest.newBuilder().withDocument(documentBuilder.build()).build());

        try {
            Response<ReceiptResponse> receiptResponse = response.execute();

            if (receiptResponse.isSuccessful()) {
                ReceiptResponse receipt = receiptResponse.body();
                int result = receipt != null ? receipt.getResult() : -1;
                if (result != 0) {
                    if (result == 1005) {
                        throw new MercuryCashRegister_FFD1_2_Exception(1005, "Нет бумаги в принтере");
                    } else {
                        // A missing body gives result -1 and lands here; it is wrapped as code
                        // 1001 with "Empty message".
                        chequeResult = new ChequeResult(new MercuryCashRegister_FFD1_2_Exception(receipt != null ? receipt.getResult() : 1001, receipt != null ? receipt.getMessage() : "Empty message"));
                    }
                    // Returning early still runs the `finally` block, so a rejected receipt also
                    // loses its positions and builder.
                    return chequeResult;
                }
                OffsetDateTime odt = OffsetDateTime.parse(receipt.getDocument().getDt());
                chequeResult = new ChequeResult(String.valueOf(receipt.getDocument().getDocNumber()), DateTimeUtils.toDate(odt.toInstant()));
            } else {
                throw new MercuryCashRegister_FFD1_2_Exception(receiptResponse.code(), receiptResponse.message());
            }

            // `chequeResult` is always set on this path, so a failed refresh is only logged and
            // the fiscal result is still returned to the caller.
            try {
                refreshCashregisterData();
            } catch (CashRegisterException | IOException | ParseException | RuntimeException e) {
                if (chequeResult == null) {
                    throw e;
                }
                LOG.error("refreshCashregisterData", e);
            }
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        } finally {
            // Runs on every exit, including exceptions, so a retry must start again with
            // `openCheque` and re-add all positions.
            operationsItems.clear();
            labledOperationsItems.clear();
            documentBuilder = null;
            headerString = null;
            itemText.clear();
        }

        return chequeResult;
    }

    // Maps a payment key onto a document field: 0 is cash, 1 is card, 2 is prepay, 3 is postpay
    // and 4 is barter. Any other key is silently ignored, and the amount is left out.
    protected void setSum(int paymentType, String sum) {
        switch (paymentType) {
            case 0:
                documentBuilder.withCash(sum);
                break;
            case 1:
                documentBuilder.withCard(sum);
                break;
            case 2:
                documentBuilder.withPrepay(sum);
                break;
            case 3:
                documentBuilder.withPostpay(sum);
                break;
            case 4:
                documentBuilder.withBarter(sum);
                break;
            default:
                break;
        }
    }

    @Override
    public void cancelCheque() {

    }

    @Override
    public void cancelChequeNoEx() {

    }

    // Translates a VAT enum into the register's rate code. Unmapped values return -1, which is
    // passed on as the position's rate.
    int getTaxNumber(VatTax tax) {
        switch (tax) {
            case VAT_NO: return 6;
            case VAT_0: return 5;
            case VAT_10: return 2;
            case VAT_20: return 1;
            case VAT_120: return 3;
            case VAT_110: return 4;
            case VAT_5: return 7;
            case VAT_105: return 9;
            case VAT_7: return 8;
            case VAT_107: return 10;
            case VAT_22: return 11;
            case VAT_122: return 12;
            default: return -1;
        }
    }

    // Adds one position to the open receipt. A position with a marking code is first checked by
    // the register, and the verdict is stored on the item in the labeled list. All other positions
    // go into the plain list.
    @Override
    public void addPosition(ChequePosition chequePosition) throws MercuryCashRegister_FFD1_2_Exception {
        // Updated before any request, so a position whose label check throws is still counted in
        // `amount`.
        amount += chequePosition.price * chequePosition.quantity;

        OperationsItem.Builder operationsItemBuilder = OperationsItem.newBuilder();

        operationsItemBuilder.withName(getPrintedName(chequePosition.name));
        operationsItemBuilder.withPrice(AmountUtils.toRubles(chequePosition.price));
        operationsItemBuilder.withQuantity(String.valueOf(chequePosition.quantity));
        operationsItemBuilder.withVatRate(getTaxNumber(chequePosition.tax));
        operationsItemBuilder.withPaymentType(chequePosition.paymentTypeSign.getSettlementsTypeCode());
        operationsItemBuilder.withType(chequePosition.paymentItemSign.getTypeCode());
        operationsItemBuilder.withUnit(chequePosition.measurementUnit);

        // Marked goods are checked by the register before they go into the receipt
        if(StringUtils.isNotEmpty(chequePosition.markingCode)) {
            // The expected status is 1 for a sale (payment attribute 1) and 3 for anything else,
            // which needs `openCheque` to have run. The check always uses quantity "1" and check
            // flags 255. The raw label is the marking processor's output.
            ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck.Document.Builder documentBuild = ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck.Document.newBuilder()
                    .withExcpectedStatus(documentBuilder.paymentAttr() == 1 ? 1 : 3)
                    .withUnit(chequePosition.measurementUnit)
                    .withQuantity("1")
                    .withCheckFlags(255)
                    .withRawLabel(setMarkingCode(chequePosition.markingCode));
            ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck.Document document = documentBuild.build();
            LabelCheckRequest labelCheckRequest = LabelCheckRequest.newBuilder().withDocument(document).build();
            ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.Document doc = labelCheck(labelCheckRequest);
            if (StringUtils.isNotEmpty(chequePosition.industryProperties)) {
                // Industry properties are attached only when the position has them. The date,
                // federal id and document number are fixed literals here; only the value comes
                // from the position.
                operationsItemBuilder.withIndustryProperties(IndustryProperties.Builder.newBuilder()
                        .withDate(LocalDateTime.parse("21.11.2023T00:00:00", inputDateFormatter).format(outputDateFormatter))
                        .withFedId("030")
                        .withDocNumber("1944")
                        .withValue(chequePosition.industryProperties)
                        .build());
            }
            // `labelCheck` returns null for a non-2xx reply, in which case the item is stored with
            // a null check result.
            operationsItemBuilder.withLabelCheckResult(doc);
            labledOperationsItems.add(operationsItemBuilder.build());
        } else {
            operationsItems.add(operationsItemBuilder.build());
        }
    }

    // Drops every character found in the inherited `ignoredCharacters` array and keeps the rest in
    // order. For example, if ';' is in the array, "A;B" becomes "AB".
    private String getPrintedName(String name) {

        StringBuilder resultBuilder = new StringBuilder();

        for (char c : name.toCharArray()) {
            if (!ArrayUtils.contains(ignoredCharacters, c)) {
                resultBuilder.append(c);
            }
        }

        return resultBuilder.toString();
    }

    // Sends a label check and returns the register's result document. A null body throws 1001. A
    // non-2xx reply returns null. With check flags at 255, any nonzero result throws.
    private ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.Document labelCheck(LabelCheckRequest labelCheckRequest) throws MercuryCashRegister_FFD1_2_Exception {

        Call<LabelCheckResponse> response = mercuryApi.getApi().labelcheck(labelCheckRequest);
        try {
            Response<LabelCheckResponse> labelCheckResponse = response.execute();
            if(labelCheckResponse.isSuccessful()) {
                LabelCheckResponse labelCheck = labelCheckResponse.body();
                if (labelCheck == null) {
                    throw new MercuryCashRegister_FFD1_2_Exception(1001, "Empty message");
                } else if (labelCheck.getResult() == 0 || labelCheckRequest.getDocument().getCheckFlags() != 255) {
                    // Result 57 repeats the check with all check flags set
                    if (labelCheck.getResult() == 57) {
                        // After the flags are raised to 255, the retried call cannot reach this
                        // branch again on result 57 and throws instead, so there is at most one
                        // retry.
                        labelCheckRequest.getDocument().setCheckFlags(255);
                        return labelCheck(labelCheckRequest);
                    } else {
                        return labelCheck.getDocument();
                    }
                }
                else {
                    throw new MercuryCashRegister_FFD1_2_Exception(labelCheck.getResult(), labelCheck.getMessage());
                }
            }
            // Reached only for a non-2xx HTTP reply.
            return null;
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-1, e.getMessage());
        }
    }

    // Requires `openCheque` first; the address goes through the same builder call that
    // `addClientPhoneNumber` uses.
    @Override
    public void addClientEmailAddress(@NotNull String emailAddress) throws CashRegisterException {
        documentBuilder.withBuyerPhone(emailAddress);
    }

    @Override
    public void addClientPhoneNumber(@NotNull String phoneNumber) throws CashRegisterException {
        documentBuilder.withBuyerPhone(phoneNumber);
    }

    // Deposits `sum` as given, without unit conversion. Every failure, including a device result
    // code or a non-2xx reply, ends in the broad catch and is rethrown as code -6. A null body
    // counts as success.
    @Override
    public ChequeResult cashIncome(long sum) throws CashRegisterException {

        Call<CashMovementResponse> response = mercuryApi.getApi().introduction(sum);

        try {
            Response<CashMovementResponse> incomeResponse = response.execute();
            if (incomeResponse.isSuccessful()) {
                CashMovementResponse incomeBody = incomeResponse.body();
                if ((incomeBody != null ? incomeBody.getResult() : 0) != 0) {
                    throw new MercuryCashRegister_FFD1_2_Exception(incomeBody.getResult(), incomeBody.getMessage());
                }
            } else {
                throw new MercuryCashRegister_FFD1_2_Exception(incomeResponse.code(), incomeResponse.message());
            }
            // The refresh loads the new status, so the number and date returned below describe the
            // document this operation produced.
            refreshCashregisterData();
        } catch (Exception e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        }
        // Built from the refreshed cache; a failed refresh has already thrown above.
        return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
    }

    // Mirrors `cashIncome` for withdrawals, including the -6 rewrap of every failure, but the
    // error is not logged.
    @Override
    public ChequeResult cashOutcome(long sum) throws CashRegisterException {

        Call<CashMovementResponse> response = mercuryApi.getApi().payout(sum);

        try {
            Response<CashMovementResponse> payoutResponse = response.execute();
            if (payoutResponse.isSuccessful()) {
                CashMovementResponse payoutBody = payoutResponse.body();
                if ((payoutBody != null ? payoutBody.getResult() : 0) != 0) {
                    throw new MercuryCashRegister_FFD1_2_Exception(payoutBody.getResult(), payoutBody.getMessage());
                }
            } else {
                throw new MercuryCashRegister_FFD1_2_Exception(payoutResponse.code(), payoutResponse.message());
            }
            refreshCashregisterData();
        } catch (Exception e) {
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        }
        return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
    }

    @Override
    public ChequeResult correctionReceipt(CorrectionType correctionType, VatTax correctReceiptRatesTax, TaxSystem taxSystem, int closeType, Date correctionDate, String documentNumber, long amount, long taxSum) throws CashRegisterException {
        throw new MercuryCashRegister_FFD1_2_Exception(CashRegisterException.NOT_IMPLEMENTED, "Не реализовано");
    }

    @Override
    public void printString(@NotNull String text) {
    }

    // Queues each line as a left-aligned, middle-size block with its newlines removed, then a
    // dashed rule. For example, "Total\n" becomes "[left][size=middle]Total[/size][/left]".
    @Override
    public void printDocument(List<String> content) throws CashRegisterException {
        Stream.of(content)
                .forEach(str -> itemText.add("[left][size=middle]" + str.replace("\n", "") + "[/size][/left]"));
        itemText.add("[hr=dashed /]");
    }

    // Sends markup of the given type to the printer. A null body or any nonzero result throws 1001
    // "Empty message", dropping the device's message. A non-2xx reply is ignored.
    private void print(String type, String content) throws CashRegisterException {
        Call<PrintResponse> response = mercuryApi.getApi().print(type, content);
        try {
            Response<PrintResponse> printResponse = response.execute();
            if (printResponse.isSuccessful()) {
                PrintResponse print = printResponse.body();
                if (print == null || print.getResult() != 0) {
                    throw new MercuryCashRegister_FFD1_2_Exception(1001, "Empty message");
                }
            }
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-1, e.getMessage());
        }
    }

    // Rounds half up after widening to double, so float error does not lose a kopeck. For example,
    // 0.1f times 100 is about 10.0000001, which rounds to 10.
    private static long toKopecks(Float rubles) {
        return Math.round(rubles.doubleValue() * 100);
    }

    @Override
    public long getSellTotalSum() throws CashRegisterException {
        // The ruble fraction is kept in the conversion. For example, 150.75 is treated as
        // 15075 kopecks.
        return toKopecks(sellTotalSum);
    }

    @Override
    public long getRefundTotalSum() throws CashRegisterException {
        return toKopecks(refundTotalSum);
    }

    @Override
    public long getIncomeTotalSum() throws CashRegisterException {
        return toKopecks(incomeSum);
    }

    @Override
    public long getOutcomeTotalSum() throws CashRegisterException {
        return toKopecks(outcomeSum);
    }

    // Count of messages waiting in the fiscal storage's transport queue, read from the cached
    // status.
    @Override
    public long getNotSendOfdChecks() throws CashRegisterException {
        return getCashBox().getStatus().getFs().getTransport().getMessagesCount();
    }

    // With income and outcome fixed at zero, this is cash sales minus cash refunds. For example,
    // 1500.50 and 200.25 give 150050 - 20025 = 130025 kopecks.
    @Override
    public long getCurrentMoneyTotalSum() throws CashRegisterException {
        return toKopecks(cashSellTotalSum) - toKopecks(cashRefundTotalSum) + toKopecks(incomeSum) - toKopecks(outcomeSum);
    }

    @Override
    public long getCashSellTotalSum() throws CashRegisterException {
        return toKopecks(cashSellTotalSum);
    }

    @Override
    public long getCardSellTotalSum() throws CashRegisterException {
        return toKopecks(cardSellTotalSum);
    }

    @Override
    public long getCashRefundTotalSum() throws CashRegisterException {
        return toKopecks(cashRefundTotalSum);
    }

    @Override
    public long getCardRefundTotalSum() throws CashRegisterException {
        return toKopecks(cardRefundTotalSum);
    }

    @Override
    public int getShiftNumber() throws CashRegisterException {
        return getCashBox().getStatus().getFs().getCycle();
    }

    // Time of the last fiscal document from the cached status, parsed as an ISO offset date-time.
    @Override
    public Date getDate() throws CashRegisterException {
        return DateTimeUtils.toDate(OffsetDateTime.parse(getCashBox().getStatus().getFs().getStatus().getLastDocDt()).toInstant());
    }

    // Ignores `shiftOpenDate` and uses the shift-open time reported by the device instead. A
    // closed shift is never invalid. A `NullPointerException` from a missing status field becomes
    // code -6.
    @Override
    public boolean isShiftDurationInvalid(Date shiftOpenDate) throws CashRegisterException {
        Date date;
        try {
            // Uses the cached flag before refreshing, so a shift opened outside this instance is
            // not detected until the cache is refreshed.
            if (!isShiftOpened()){
                return false;
            }
            cashRegisterConnector.refreshCashBox();
            date = DateTimeUtils.toDate(OffsetDateTime.parse(getCashBox().getStatus().getFs().getCycleOpenDt()).toInstant());
        } catch (NullPointerException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        }
        // `convert` truncates toward zero, so 24 h 59 min gives 24 and is still valid, while 25 h
        // gives 25 and is invalid. `Math.abs` also handles an open time later than the local
        // clock.
        long diff = TimeUnit.HOURS.convert(Math.abs(date.getTime() - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        return diff > 24;
    }

    @Override
    public boolean isConnected() {
        return cashRegisterConnector.isDeviceConnected();
    }

    @Override
    public void printLine(int lineType) throws CashRegisterException {
        printText(System.lineSeparator());
    }

    // `lineCount` is not used; one empty centered block is queued per call.
    @Override
    public void feedCheque(int lineCount) {
        itemText.add("[center][/center]");
    }

    @Override
    public void cutCheque() throws CashRegisterException {
        printText("[hr=dashed /]");
    }

    // Asks the device to print a document it has not printed yet. A missing body becomes -1000
    // with a generic message. Any nonzero result throws, and on success the cache and counters are
    // reloaded.
    @Override
    public void continuePrinting() throws CashRegisterException {
        Call<ReceiptResponse> response = mercuryApi.getApi().printnotprinted();
        try {
            Response<ReceiptResponse> fiscaDocumentResponse =  response.execute();
            if (fiscaDocumentResponse.isSuccessful()) {
                ReceiptResponse receiptResponse = fiscaDocumentResponse.body();
                int result = receiptResponse != null ? receiptResponse.getResult() : -1000;
                String message = receiptResponse != null ? receiptResponse.getMessage() : "Неизвестная ошибка";
                if (result != 0) {
                    if (result == 1005) {
                        throw new MercuryCashRegister_FFD1_2_Exception(1005, "Нет бумаги в принтере");
                    } else {
                        throw new MercuryCashRegister_FFD1_2_Exception(result, message);
                    }
                }
            }
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegister_FFD1_2_Exception(-6, e.getMessage());
        }
    }

    // Both values come from the cached status, so the result is the last fiscal document known at
    // the last refresh.
    @Override
    public ChequeResult loadChequeResult() throws CashRegisterException {
        return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
    }

    @Override
    public void printTextCenter(String text) throws CashRegisterException {
    }

    @Override
    public void printText(String text) {
    }

    @Override
    public void printQrCode(String clearQrString) {
    }

    @Override
    public OfdSettings getOfdSettings() throws CashRegisterException {
        return null;
    }

    @Override
    public void setOfdSettings(OfdSettings settings) throws CashRegisterException {

    }

    @Override
    public FFD getFfdVersion() throws CashRegisterException {
        return cashRegisterConnector.getFfdVersion();
    }

    @Override
    public boolean isCashRegisterAvailableForPrint() throws CashRegisterException {
        return false;
    }

    // Called from the constructor, so an override runs before subclass fields are initialized.
    @Override
    public MarkingProcessor<String> generateMarkingProcessor() {
        return new MarkingDataProcessor(markingDataParser);
    }

    // Writes into the builder created by `openCheque`; it throws `NullPointerException` if no
    // receipt was ever opened.
    @Override
    public void addCustomerName(String name) {
        buyerInfoBuilder.withName(name);
    }

    @Override
    public void addCustomerInn(String inn) throws CashRegisterException {
        buyerInfoBuilder.withInn(inn);
    }

    @Override
    public void createNonFiscalDocument() {
        itemText.clear();
    }

    @Override
    public void addQrCode(String clearQrString) {

    }

    @Override
    public void addText(String text) {
        itemText.add("[left][size=middle]"+text+"[/size][/left]");
    }

    @Override
    public void addLine(int lineWidth) {
        for (int i = 0; i < lineWidth; i++) {
            itemText.add("[left][size=middle][/size][/left]");
        }
    }

    @Override
    public void addTextCenter(String text) {
        itemText.add("[center][size=middle]"+text+"[/size][/center]");
    }

    // Joins the queued blocks with no separator and sends them as a "slip". Print errors are only
    // logged. `openWorkshift` is not used.
    @Override
    public void printNonFiscalDocument(boolean openWorkshift) {
        try {
            if (isPrint) {
                // When printing is off, nothing is sent, but the queue is still emptied below.
                print("slip", Stream.of(itemText).collect(Collectors.joining("")));
            }
        } catch (CashRegisterException e) {
            LOG.error(e.getMessage());
        } finally {
            // Clearing in `finally` means a failed print cannot leak its lines into the next slip.
            itemText.clear();
        }
    }

    // Kept only until the next `payCheque`, which uses it if it is not blank and then clears it.
    @Override
    public void addHeaderString(String headerString) {
        this.headerString = headerString;
    }

    @Override
    public void addCustomerTags() {

    }

    @Override
    public void setKMTimeout(Integer timeOut) {

    }

    // A null argument leads to a `NullPointerException` when the flag is later unboxed in
    // `payCheque` or `printNonFiscalDocument`.
    @Override
    public void setPrinted(Boolean isPrinted) {
        this.isPrint = isPrinted;
    }

    // Translates the tax system into the register's code. Unlisted systems return -1, which
    // `payCheque` still sends.
    protected int getTaxSystemCode(TaxSystem taxSystem) {
        int value = -1;
        switch (taxSystem) {
            case OSN:
                value = 1;
                break;
            case USN_INCOME:
                value = 2;
                break;
            case USN_INCOME_OUTCOME:
                value = 4;
                break;
            case ESN:
                value = 0x10;
                break;
            case PATENT:
                value = 0x20;
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public boolean isCorrectionReceiptSupported() {
        return false;
    }

    @Override
    public boolean isCashIncomeSupported() {
        return false;
    }

    @Override
    public boolean isCashOutcomeSupported() {
        return false;
    }

    // Puts the customer's code into a one-entry map under `MarkingProcessor.ParametrMarkingCode`
    // and returns what the marking processor produces, which `addPosition` uses as the raw label.
    protected String setMarkingCode(String customerMarkingCode) {
        Map<String, String> parseParameter = new HashMap<>();
        parseParameter.put(MarkingProcessor.ParametrMarkingCode, customerMarkingCode);
        return markingProcessor.parse(parseParameter);
    }
}
