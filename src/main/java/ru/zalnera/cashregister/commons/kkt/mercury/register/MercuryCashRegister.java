/*
 * Adapts the generic CashRegister operations to a fiscal device reached over a Retrofit HTTP API
 * obtained from the connector's ApiHelper. Each operation builds a request object, executes it
 * synchronously and checks the device result code: a non-zero code becomes a
 * MercuryCashRegisterException, transport failures become code -1 and date parsing failures code
 * -6. After most device calls, refreshCashregisterData reloads the shift counters through a hidden
 * X report and re-fetches the cached Cashbox, which the status getters then read. A receipt is
 * built across calls in shared fields: openCheque starts the tag list, addPosition and the
 * customer methods append to it, and payCheque sends it. Non-fiscal lines are buffered separately
 * and are either printed alone or merged into the next payCheque.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.register;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.marking.BarCodeTagCreator;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.mercury.MercuryCashRegisterException;
import ru.zalnera.cashregister.commons.kkt.mercury.connector.MercuryCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose.CycleCloseRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleopen.CycleOpenRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleopen.Document;
import ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox.Cashbox;
import ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox.CashboxStatus;
import ru.zalnera.cashregister.commons.kkt.mercury.model.fDoc.FiscaDocument;
import ru.zalnera.cashregister.commons.kkt.mercury.model.fDoc.FiscpropsItem;
import ru.zalnera.cashregister.commons.kkt.mercury.model.reportx.ResponseReportX;
import ru.zalnera.cashregister.commons.kkt.mercury.request.check.CheckFiscpropsItem;
import ru.zalnera.cashregister.commons.kkt.mercury.request.check.CheckRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.request.check.DataCheck;
import ru.zalnera.cashregister.commons.kkt.mercury.request.text.DataText;
import ru.zalnera.cashregister.commons.kkt.mercury.request.text.DocumentText;
import ru.zalnera.cashregister.commons.kkt.mercury.request.text.TagValue;
import ru.zalnera.cashregister.commons.kkt.mercury.request.text.TextRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.helpers.ApiHelper;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.model.MarkingData;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;

/**
 * Keeps the receipt being built in instance fields, so the calls for one receipt must run in order
 * from openCheque to payCheque before the next receipt is opened.
 */
public class MercuryCashRegister extends CashRegister {
    /**
     * Shared formatter for device date strings; openShift, reportZ, payCheque(Map),
     * correctionReceipt and isShiftDurationInvalid use it both to parse dates and to format the
     * correction base date.
     */
    DateFormat formatEEE = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    protected final static Logger LOG = LoggerFactory.getLogger(MercuryCashRegister.class);

    /**
     * Bounds read only by getSessionId.
     */
    long min = 1_000_000_000;
    long max = 9_999_999_999L;
    Random random = new Random();

    /**
     * Non-fiscal lines converted to tag items by printNonFiscalDocument(true); payCheque appends
     * them to the receipt and clears them in its finally block.
     */
    private final List<CheckFiscpropsItem> itemsNonFiscalList = new ArrayList<>();
    /**
     * Tag list of the receipt being built; only openCheque clears it, and every add method and
     * payCheque appends to it.
     */
    private final List<CheckFiscpropsItem> fiscpropsItemList = new ArrayList<>();
    private final ApiHelper mercuryApi;
    public static final int CASH_REGISTER_ID = 10001;
    /**
     * Static description of this register model, with a localhost connection type.
     */
    public static final RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(
            Manufacturer.MERCURY.getName(), "НЕВА-01-Ф", CASH_REGISTER_ID,
            "НЕВА-01-Ф", 1, ConnectionType.LOCALHOST);
    private String cashierName;
    private String cashierInn;
    /**
     * Replaced by openCheque and correctionReceipt; the payCheque overloads use whichever instance
     * was built last, so openCheque must run before them.
     */
    private DataCheck dataCheck;
    /**
     * Counters from here through cardSellTotalSum are written by handlerReportX and zeroed by
     * clearData; incomeSum and outcomeSum are written only by their getters.
     */
    private Long sellTotalSum = 0L;
    private Long refundTotalSum = 0L;
    private Long cashRefundTotalSum = 0L;
    private Long cardRefundTotalSum = 0L;
    private Long correctionCount = 0L;
    private Long cashSellTotalSum = 0L;
    private Long cardSellTotalSum = 0L;
    private Long incomeSum = 0L;
    private Long outcomeSum = 0L;

    private final BarCodeTagCreator tag1162Creator = new BarCodeTagCreator();
    /**
     * Buffer of pending non-fiscal lines, holding plain Strings for text and TagValue objects for
     * QR codes.
     */
    private final DataText itemsNonFiscal = new DataText();
    private final MercuryCashRegisterConnector cashRegisterConnector;

    /**
     * Becomes the print flag (1 or 0) of fiscal check documents; text documents always send 1.
     */
    private Boolean isPrint = true;

    /**
     * The API helper must be assigned before reportXHidden runs, because that call goes through
     * mercuryApi to fill the counters at construction. A failure there is only logged, so
     * construction still completes with zero counters.
     */
    public MercuryCashRegister(MercuryCashRegisterConnector mercuryCashRegisterConnector) {
        super(mercuryCashRegisterConnector.getCashRegisterModel());
        this.mercuryApi = (ApiHelper) mercuryCashRegisterConnector.getMercuryApi();
        this.cashRegisterConnector = mercuryCashRegisterConnector;
        reportXHidden();
    }

    /**
     * Returns the connector's cached cash box state; disconnect sets it to null and refreshCashBox
     * reloads it.
     */
    private Cashbox getCashBox() {
        return (Cashbox) cashRegisterConnector.getCashBox();
    }

    /**
     * Draws a fresh random number for each document request and sends it as the session id string;
     * nothing here stores or compares earlier ids.
     */
    private long getSessionId() {
        return random.nextLong() % (max - min) + max;
    }

    @Override
    public void login(String userName, String userInn) throws CashRegisterException {
        this.cashierName = userName;
        this.cashierInn = userInn;
    }

    @Override
    public void disconnect() {
        cashRegisterConnector.setCashBox(null);
    }

    @Override
    public ChequeResult openShift() throws CashRegisterException {
        ChequeResult chequeResult = null;
        Document document = new Document();
        document.setCashier(cashierName);
        CycleOpenRequest request = CycleOpenRequest.CycleOpenRequestBuilder.aCycleOpenRequest().withDocument(document).build();
        Call<FiscaDocument> response = mercuryApi.getApi().openShift(request);
        try {
            Response<FiscaDocument> fiscaDocumentResponse = response.execute();
            if (fiscaDocumentResponse.isSuccessful()) {
                FiscaDocument fiscaDocument = fiscaDocumentResponse.body();
                // Result 156 is not treated as an error: the cached data is refreshed and the
                // result is built from the cash box's last check number and device date instead of
                // from the response.
                if ((fiscaDocument != null ? fiscaDocument.getDocument().getResult() : 0) == 156) {
                    refreshCashregisterData();
                    return loadChequeResult();
                }
                // A null body reads as result 0 in both checks, so it passes them and reaches the
                // ParseException below, which is reported as code -6.
                if ((fiscaDocument != null ? fiscaDocument.getDocument().getResult() : 0) != 0) {
                    throw new MercuryCashRegisterException(fiscaDocument.getDocument().getResult(), fiscaDocument.getDocument().getMessage().getResultDescription());
                }
                if (fiscaDocument == null)
                    throw new ParseException("Неверное значение", 0);
                List<FiscpropsItem> fiscPropsItems = fiscaDocument.getDocument().getData().getFiscprops();
                // Takes the first item with tag 1012; distinct does not change which item comes
                // first.
                Optional<FiscpropsItem> fiscpropsItemOptional = Stream.of(fiscPropsItems)
                        .filter(value -> value.getTag() == 1012).distinct().findFirst();
                if (fiscpropsItemOptional.isPresent()) {
                    FiscpropsItem fiscpropsItem = fiscpropsItemOptional.get();
                    Date date = formatEEE.parse(fiscpropsItem.getValue());
                    chequeResult = new ChequeResult(String.valueOf(fiscaDocument.getDocument().getData().getDocNumber()), date);
                }
            }
            // Runs for both successful and unsuccessful HTTP responses, so the counters and cash
            // box always reflect the device after the call.
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        }
        return chequeResult;
    }

    /**
     * Read from the cached cash box, so it reflects the state at the last refresh.
     */
    private int getCheckNumber() {
        return getCashBox().getCashboxStatus().getLastCheckNumber();
    }

    @Override
    public boolean isShiftOpened() throws CashRegisterException {
        return getCashBox().getCashboxStatus().getFsStatus().getCycleIsOpen() == 1;
    }

    @Override
    public ChequeResult reportZ(boolean useSimpleForm) throws CashRegisterException {
        ChequeResult chequeResult = null;
        ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose.Document document = new ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose.Document();
        document.setCashier(cashierName);
        CycleCloseRequest request = CycleCloseRequest.CycleCloseRequestBuilder.aCycleCloseRequest().withDocument(document).build();
        Call<FiscaDocument> response = mercuryApi.getApi().closeShift(request);
        try {
            Response<FiscaDocument> responseReportZ = response.execute();
            if (responseReportZ.isSuccessful()) {
                FiscaDocument fiscaDocument = responseReportZ.body();
                if (fiscaDocument.getDocument().getResult() != 0) {
                    throw new MercuryCashRegisterException(fiscaDocument.getDocument().getResult(), fiscaDocument.getDocument().getMessage().getResultDescription());
                }
                Optional<FiscpropsItem> fiscpropsItemOptional = Stream.of(fiscaDocument.getDocument().getData().getFiscprops())
                        .filter(value -> value.getTag() == 1012).distinct().findFirst();
                if (fiscpropsItemOptional.isPresent()) {
                    FiscpropsItem fiscpropsItem = fiscpropsItemOptional.get();
                    Date date = formatEEE.parse(fiscpropsItem.getValue());
                    chequeResult = new ChequeResult(String.valueOf(fiscaDocument.getDocument().getData().getDocNumber()), date);
                }
            }
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        }
        return chequeResult;
    }

    /**
     * Zeroes the X-report counters so that values from a previous report cannot survive a report
     * that lacks some tags; incomeSum and outcomeSum are not touched because their getters
     * overwrite them.
     */
    private void clearData() {
        sellTotalSum = 0L;
        refundTotalSum = 0L;
        cashRefundTotalSum = 0L;
        cardRefundTotalSum = 0L;
        correctionCount = 0L;
        cashSellTotalSum = 0L;
        cardSellTotalSum = 0L;
    }

    @Override
    public void reportX() throws CashRegisterException {
        Call<ResponseReportX> response = mercuryApi.getApi().getXReport();
        try {
            handlerReportX(response);
        } catch (IOException | ParseException e) {
            LOG.error("reportX", e);
            throw new MercuryCashRegisterException(-1, e.getMessage());
        }
    }

    /**
     * Parses an X-report response into the counter fields. It walks the single item with tag 1194,
     * looks at its child items with tags 1129, 1130 and 1133, and reads numeric values from their
     * grandchildren. Result 1005 is raised with a fixed message; any other non-zero result is
     * raised with the device description.
     */
    private void handlerReportX(Call<ResponseReportX> response) throws IOException, ParseException, CashRegisterException {
        Response<ResponseReportX> responseReportX = response.execute();
        if (responseReportX.isSuccessful()) {
            ResponseReportX responceX = responseReportX.body();
            if ((responceX != null ? responceX.getDocument().getResult() : 0) != 0) {
                if (responceX.getDocument().getResult() == 1005) {
                    throw new MercuryCashRegisterException(1005, "Нет бумаги в принтере");
                }
                throw new MercuryCashRegisterException(responceX.getDocument().getResult(), responceX.getDocument().getMessage().getResultDescription());
            }
            Optional<FiscpropsItem> fiscpropsItemOptional = Stream.of(responceX.getDocument().getData().getFiscprops())
                    .filter(value -> value.getTag() == 1194).findSingle();
            if (fiscpropsItemOptional.isPresent()) {
                for (FiscpropsItem fiscpropsItem : fiscpropsItemOptional.get().getFiscprops()) {
                    if (fiscpropsItem.getTag() == 1129) {
                        Optional<FiscpropsItem> itemOptional = Stream.of(fiscpropsItem.getFiscprops())
                                .filter(value -> value.getTag() == 1201).findFirst();
                        // A missing 1201 child becomes "0"; a value that is not numeric throws
                        // NumberFormatException, which none of the catch clauses here handle.
                        sellTotalSum = Long.parseLong(itemOptional.map(FiscpropsItem::getValue).orElse("0"));

                        itemOptional = Stream.of(fiscpropsItem.getFiscprops())
                                .filter(value -> value.getTag() == 1138).findFirst();
                        cardSellTotalSum = Long.parseLong(itemOptional.map(FiscpropsItem::getValue).orElse("0"));

                        // The cash part is derived rather than read: for example, 1201 = 150000
                        // and 1138 = 50000 give cashSellTotalSum = 100000.
                        cashSellTotalSum = sellTotalSum - cardSellTotalSum;
                    }
                    if (fiscpropsItem.getTag() == 1130) {
                        Optional<FiscpropsItem> itemOptional = Stream.of(fiscpropsItem.getFiscprops())
                                .filter(value -> value.getTag() == 1201).findFirst();
                        refundTotalSum = Long.parseLong(itemOptional.map(FiscpropsItem::getValue).orElse("0"));

                        itemOptional = Stream.of(fiscpropsItem.getFiscprops())
                                .filter(value -> value.getTag() == 1136).findFirst();
                        cashRefundTotalSum = Long.parseLong(itemOptional.map(FiscpropsItem::getValue).orElse("0"));

                        // The split is the other way round for refunds: 1201 = 20000 and 1136 =
                        // 5000 give cardRefundTotalSum = 15000.
                        cardRefundTotalSum = refundTotalSum - cashRefundTotalSum;
                    }
                    if (fiscpropsItem.getTag() == 1133) {
                        Optional<FiscpropsItem> itemOptional = Stream.of(fiscpropsItem.getFiscprops())
                                .filter(value -> value.getTag() == 1144).findFirst();
                        // The correction counter comes from child tag 1144 of the 1133 item,
                        // defaulting to 0.
                        correctionCount = Long.parseLong(itemOptional.map(FiscpropsItem::getValue).orElse("0"));
                    }
                }
            }
        }
    }

    /**
     * Fetches the X report through a separate endpoint and reuses handlerReportX. Checked failures
     * and device errors are only logged, so callers such as the constructor and
     * refreshCashregisterData go on with whatever values the counters hold, which are zeros right
     * after clearData.
     */
    private void reportXHidden() {
        Call<ResponseReportX> response = mercuryApi.getApi().getXReportHiden();
        try {
            handlerReportX(response);
        } catch (IOException | ParseException | CashRegisterException e) {
            LOG.error("reportX", e);
        }
    }

    @Override
    public void openCheque(ChequeType checkType, TaxSystem taxSystem) throws CashRegisterException {
        dataCheck = DataCheck.DataCheckBuilder.aDataCheck().build();
        // Only sell (1) and return (2) set a type; any other ChequeType leaves the type of the new
        // DataCheck unset.
        if (checkType == ChequeType.CHEQUE_TYPE_SELL) {
            dataCheck.setType(1);
        } else if (checkType == ChequeType.CHEQUE_TYPE_RETURN) {
            dataCheck.setType(2);
        }
        // Money type 1 is fixed for normal receipts, while correctionReceipt derives it from
        // closeType.
        dataCheck.setMoneyType(1);
        this.fiscpropsItemList.clear();
        this.fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1021).withValue(cashierName).build());
        this.fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1203).withValue(cashierInn).build());
    }

    @Override
    public ChequeResult payCheque(int closeType, long sum, TaxSystem taxSystem) throws CashRegisterException {
        this.fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1055).withValue(getTaxSystemCode(taxSystem)).build());
        this.fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1060).withValue("www.nalog.ru").build());
        // The sum is mapped to a tag by setSum from the closeType code; an unknown code adds no
        // payment tag.
        setSum(closeType, sum);
        // Items queued by printNonFiscalDocument(true) go after the payment tags so they print as
        // part of this receipt.
        if (itemsNonFiscalList.size() > 0) {
            fiscpropsItemList.addAll(itemsNonFiscalList);
        }
        ChequeResult chequeResult = null;
        dataCheck.setFiscprops(fiscpropsItemList);
        ru.zalnera.cashregister.commons.kkt.mercury.request.check.Document document = ru.zalnera.cashregister.commons.kkt.mercury.request.check.Document.DocumentBuilder.aDocument().withData(dataCheck)
                .withPrint(isPrint ? 1 : 0).withSessionId(String.valueOf(getSessionId()))
                .build();
        CheckRequest checkRequest = new CheckRequest();
        checkRequest.setDocument(document);
        Call<FiscaDocument> response = mercuryApi.getApi().check(checkRequest);
        try {
            Response<FiscaDocument> fiscalDocumentResponse = response.execute();
            if (fiscalDocumentResponse.isSuccessful()) {
                FiscaDocument fiscaDocument = fiscalDocumentResponse.body();
                // Result 1005 is thrown; any other non-zero code is wrapped in the returned
                // ChequeResult. Its description comes from the message block, or from the data
                // block when the message is null.
                if (fiscaDocument.getDocument().getResult() != 0) {
                    if (fiscaDocument.getDocument().getResult() == 1005) {
                        throw new MercuryCashRegisterException(1005, "Нет бумаги в принтере");
                    }
                    chequeResult = new ChequeResult(new MercuryCashRegisterException(fiscaDocument.getDocument().getResult(),
                            fiscaDocument.getDocument().getMessage() != null ? fiscaDocument.getDocument().getMessage().getResultDescription() :
                                    fiscaDocument.getDocument().getData().getResultDescription()));
                    return chequeResult;
                }
                List<FiscpropsItem> fiscpropsItems = fiscaDocument.getDocument().getData().getFiscprops();
                Optional<FiscpropsItem> fiscpropsItemOptional = Stream.of(fiscpropsItems).
                        filter(value -> value.getTag() == 1012).distinct().findFirst();
                if (fiscpropsItemOptional.isPresent()) {
                    // This overload parses tag 1012 as an ISO-like "yyyy-MM-dd'T'HH:mm:ss" with a
                    // 24-hour field, unlike the other methods.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                    Date date = format.parse(fiscpropsItemOptional.get().getValue());
                    chequeResult = new ChequeResult(String.valueOf(fiscaDocument.getDocument().getData().getDocNumber()), date);
                }
            }
            // Also runs when the HTTP call was unsuccessful, in which case the method returns null
            // without an exception.
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        } finally {
            // The non-fiscal buffers are cleared whether the send succeeded, failed or threw, so
            // queued lines are never repeated on the next receipt.
            itemsNonFiscal.getLines().clear();
            itemsNonFiscalList.clear();
        }
        return chequeResult;
    }

    /**
     * The order matters: counters are zeroed, refilled from the hidden X report, and then the
     * cached cash box is dropped and fetched again. Status getters called afterwards therefore see
     * post-operation values.
     */
    private void refreshCashregisterData() throws CashRegisterException, ParseException, IOException {
        clearData();
        reportXHidden();
        disconnect();
        cashRegisterConnector.refreshCashBox();
    }

    @Override
    public ChequeResult payCheque(Map<Integer, Long> payments, TaxSystem taxSystem) throws CashRegisterException {
        fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1055).withValue(getTaxSystemCode(taxSystem)).build());
        fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1054).withValue("1").build());
        fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1060).withValue("www.nalog.ru").build());

        // Each entry goes through setSum, so for example {0: 30000, 1: 70000} adds 1031 = "30000"
        // and 1081 = "70000" in the map's iteration order.
        for (Map.Entry<Integer, Long> payment: payments.entrySet())
            setSum(payment.getKey(), payment.getValue());
        if (itemsNonFiscalList.size() > 0) {
            fiscpropsItemList.addAll(itemsNonFiscalList);
        }
        ChequeResult chequeResult = null;

        ru.zalnera.cashregister.commons.kkt.mercury.request.check.Document document = ru.zalnera.cashregister.commons.kkt.mercury.request.check.Document.DocumentBuilder.aDocument().withData(dataCheck)
                .withPrint(isPrint ? 1 : 0).withSessionId(String.valueOf(getSessionId()))
                .build();

        dataCheck.setFiscprops(fiscpropsItemList);

        CheckRequest checkRequest = new CheckRequest();
        checkRequest.setDocument(document);
        Call<FiscaDocument> response = mercuryApi.getApi().check(checkRequest);
        try {
            Response<FiscaDocument> fiscaDocumentResponse = response.execute();
            if (fiscaDocumentResponse.isSuccessful()) {
                FiscaDocument fiscaDocument = fiscaDocumentResponse.body();
                // Result 1005 is not singled out in this overload, so it is returned inside the
                // ChequeResult like any other device error.
                if (fiscaDocument.getDocument().getResult() != 0) {
                    chequeResult = new ChequeResult(new MercuryCashRegisterException(fiscaDocument.getDocument().getResult(),
                            fiscaDocument.getDocument().getMessage() != null ? fiscaDocument.getDocument().getMessage().getResultDescription() :
                                    fiscaDocument.getDocument().getData().getResultDescription()));
                    return chequeResult;
                }
                List<FiscpropsItem> fiscpropsItems = fiscaDocument.getDocument().getData().getFiscprops();
                Optional<FiscpropsItem> fiscpropsItemOptional = Stream.of(fiscpropsItems).
                        filter(value -> value.getTag() == 1012).distinct().findFirst();
                if (fiscpropsItemOptional.isPresent()) {
                    Date date = formatEEE.parse(fiscpropsItemOptional.get().getValue());
                    chequeResult = new ChequeResult(String.valueOf(fiscaDocument.getDocument().getData().getDocNumber()), date);
                }
            } else {
                throw new MercuryCashRegisterException(-1, fiscaDocumentResponse.message());
            }
            try {
                // When the check went through but refreshing afterwards fails, the error is only
                // logged so the caller still gets the printed receipt's number; without a result
                // the error is rethrown, and an IOException or ParseException then reaches the
                // outer handlers below.
                refreshCashregisterData();
            } catch (CashRegisterException | IOException | ParseException | RuntimeException e) {
                if (chequeResult == null) {
                    throw e;
                }
                LOG.error("refreshCashregisterData", e);
            }
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        } finally {
            itemsNonFiscal.getLines().clear();
            itemsNonFiscalList.clear();
        }
        return chequeResult;
    }

    /**
     * Appends one payment tag for a payment code, from 0 to 4. For example, code 2 with sum 5000
     * adds tag 1215 = "5000". Any other code falls through the switch and adds nothing, so that
     * part of the payment is not sent.
     */
    protected void setSum(int paymentType, long sum) {
        switch (paymentType) {
            case 0: // cash
                fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withTag(1031).withValue(String.valueOf(sum)).build());
                break;
            case 1: // electronically
                fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withTag(1081).withValue(String.valueOf(sum)).build());
                break;
            case 2: // prepaid
                fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withTag(1215).withValue(String.valueOf(sum)).build());
                break;
            case 3: // credit
                fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withTag(1216).withValue(String.valueOf(sum)).build());
                break;
            case 4: // other
                fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withTag(1217).withValue(String.valueOf(sum)).build());
                break;
        }
    }

    @Override
    public void cancelCheque() throws CashRegisterException {

    }

    @Override
    public void cancelChequeNoEx() {

    }

    /**
     * Maps a VAT rate to the number sent under tag 1199 of a position; for example, VAT_10 gives 2
     * and VAT_20 gives 1. Any constant not listed, such as VAT_18, gives -1.
     */
    int getTaxNumber(VatTax tax) {
        switch (tax) {
            case VAT_NO:
                return 6;
            case VAT_0:
                return 5;
            case VAT_10:
                return 2;
            case VAT_20:
                return 1;
            case VAT_120:
                return 3;
            case VAT_110:
                return 4;
            case VAT_5:
                return 7;
            case VAT_105:
                return 9;
            case VAT_7:
                return 8;
            case VAT_107:
                return 10;
            case VAT_22:
                return 11;
            case VAT_122:
                return 12;
        }
        return -1;
    }

    @Override
    public void addPosition(ChequePosition position) {
        List<CheckFiscpropsItem> checkItem = new ArrayList<>();
        checkItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1212).withValue(String.valueOf(position.paymentItemSign.getTypeCode())).build());
        checkItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1214).withValue(String.valueOf(position.paymentTypeSign.getSettlementsTypeCode())).build());
        checkItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1030).withValue(position.name).build());
        checkItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1079).withValue(String.valueOf(position.price)).build());
        checkItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1023).withValue(String.valueOf(position.quantity)).build());
        checkItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1199).withValue(String.valueOf(getTaxNumber(position.tax))).build());
        // A marking code is added under 1162 only when it is present and tag1162Creator does not
        // classify it as a plain bar code; otherwise the position goes out without it.
        if (position.markingCode != null && !tag1162Creator.isBarCode(position.markingCode)) {
            checkItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                    .withTag(1162).withValue(setMarkingCode(position.markingCode)).build());
        }
        fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withFiscprops(checkItem).withTag(1059).build());
    }

    @Override
    public void addClientEmailAddress(@NotNull String clientEmail) throws CashRegisterException {
        fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1008).withValue(clientEmail).build());
    }

    @Override
    public void addClientPhoneNumber(@NotNull String phoneNumber) throws CashRegisterException {
        fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1008).withValue(phoneNumber).build());
    }

    /**
     * Builds the 1162 value. A bar code is passed to tag1162Creator directly; anything else is
     * first split into fields by MarkingDataParser.parseApproximately, and the parsed data is
     * encoded.
     */
    private String setMarkingCode(String markingCode) {
        if (tag1162Creator.isBarCode(markingCode)) {
            return tag1162Creator.creator(markingCode, true);
        } else {
            MarkingDataParser parser = new MarkingDataParser();
            MarkingData data = parser.parseApproximately(markingCode);
            return tag1162Creator.creator(data, true);
        }
    }

    @Override
    public ChequeResult cashIncome(long sum) throws CashRegisterException {
        Call<ResponseReportX> response = mercuryApi.getApi().introduction(sum);
        try {
            Response<ResponseReportX> fiscaDocumentResponse = response.execute();
            if (fiscaDocumentResponse.isSuccessful()) {
                LOG.info(fiscaDocumentResponse.body().toString());
                ResponseReportX body = fiscaDocumentResponse.body();
                if (body != null && body.getDocument().getResult() != 0) {
                    throw new MercuryCashRegisterException(body.getDocument().getResult(), body.getDocument().getMessage().getResultDescription());
                }
            } else {
                throw new MercuryCashRegisterException(-1, fiscaDocumentResponse.message());
            }
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        }
        return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
    }

    @Override
    public ChequeResult cashOutcome(long sum) throws CashRegisterException {
        Call<ResponseReportX> response = mercuryApi.getApi().payout(sum);
        try {
            Response<ResponseReportX> fiscaDocumentResponse = response.execute();
            if (fiscaDocumentResponse.isSuccessful()) {
                LOG.info(fiscaDocumentResponse.body().toString());
                ResponseReportX body = fiscaDocumentResponse.body();
                if (body != null && body.getDocument().getResult() != 0) {
                    throw new MercuryCashRegisterException(body.getDocument().getResult(), body.getDocument().getMessage().getResultDescription());
                }
            } else {
                throw new MercuryCashRegisterException(-1, fiscaDocumentResponse.message());
            }
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        }
        return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
    }

    @Override
    public ChequeResult correctionReceipt(CorrectionType correctionType, VatTax tax, TaxSystem taxSystem, int closeType, Date date, String docNum, long sum, long taxSum) throws CashRegisterException {
        ChequeResult chequeResult = null;
        dataCheck = DataCheck.DataCheckBuilder.aDataCheck().build();
        dataCheck.setSum(String.valueOf(sum));
        dataCheck.setType(7);
        dataCheck.setMoneyType(closeType + 1); // типы оплаты в ДТО кассы. 1 - наличными, 2 - электронно
        List<CheckFiscpropsItem> correctionItemList = new ArrayList<>();
        // Rates not listed here, such as VAT_5 or VAT_22, add no sum tag at all; VAT_18 and
        // VAT_118 share tags with VAT_20 and VAT_120.
        switch (tax) {
            case VAT_NO:
                correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withCaption("").withValue(String.valueOf(sum)).withTag(1105).build());
                break;
            case VAT_0:
                correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withCaption("").withValue(String.valueOf(sum)).withTag(1104).build());
                break;
            case VAT_10:
                correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withCaption("").withValue(String.valueOf(sum)).withTag(1103).build());
                break;
            case VAT_20:
            case VAT_18:
                correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withCaption("").withValue(String.valueOf(sum)).withTag(1102).build());
                break;
            case VAT_120:
            case VAT_118:
                correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withCaption("").withValue(String.valueOf(sum)).withTag(1106).build());
                break;
            case VAT_110:
                correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                        .withCaption("").withValue(String.valueOf(sum)).withTag(1107).build());
                break;
        }
        // The payment place is read from the cached cash box when every link is present, and
        // otherwise becomes a single space.
        correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withCaption("МЕСТО РАСЧЕТОВ").withValue(Optional.ofNullable(getCashBox())
                        .map(Cashbox::getCashboxStatus).map(CashboxStatus::getPaymentPlace).orElse(" "))
                .withTag(1187).build());
        correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withValue("1").withTag(1054).build());
        correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withValue(String.valueOf(getTaxSystemCode(taxSystem))).withCaption("СНО").withTag(1055).build());
        // INDEPENDENTLY is sent as 0 and every other correction type as 1.
        correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withValue(String.valueOf(correctionType == CorrectionType.INDEPENDENTLY ? 0 : 1)).withCaption("ТИП КОРРЕКЦИИ").withTag(1173).build());
        List<CheckFiscpropsItem> correctionCheckItem = new ArrayList<>();
        // The base date is formatted with the shared "dd MMM yyyy HH:mm:ss Z" pattern and nested,
        // together with docNum, under tag 1174.
        correctionCheckItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1178).withValue(formatEEE.format(date)).build());
        correctionCheckItem.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                .withTag(1179).withValue(docNum).build());
        correctionItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem().withCaption("ОСН. ДЛЯ КОРР")
                .withTag(1174).withValue("").withFiscprops(correctionCheckItem).build());
        ru.zalnera.cashregister.commons.kkt.mercury.request.check.Document document = ru.zalnera.cashregister.commons.kkt.mercury.request.check.Document.DocumentBuilder.aDocument().withData(dataCheck)
                .withPrint(isPrint ? 1 : 0).withSessionId(String.valueOf(getSessionId()))
                .build();
        dataCheck.setFiscprops(correctionItemList);
        CheckRequest checkRequest = new CheckRequest();
        checkRequest.setDocument(document);
        Call<FiscaDocument> response = mercuryApi.getApi().check(checkRequest);
        try {
            Response<FiscaDocument> fiscaDocumentResponse = response.execute();
            if (fiscaDocumentResponse.isSuccessful()) {
                FiscaDocument fiscaDocument = fiscaDocumentResponse.body();
                // A non-zero device result code is raised. The cheque result stays null when
                // tag 1012 is absent.
                if (fiscaDocument.getDocument().getResult() != 0) {
                    throw new MercuryCashRegisterException(fiscaDocument.getDocument().getResult(),
                            fiscaDocument.getDocument().getMessage() != null ? fiscaDocument.getDocument().getMessage().getResultDescription() :
                                    fiscaDocument.getDocument().getData().getResultDescription());
                }
                List<FiscpropsItem> fiscpropsItems = fiscaDocument.getDocument().getData().getFiscprops();
                Optional<FiscpropsItem> fiscpropsItemOptional = Stream.of(fiscpropsItems).
                        filter(value -> value.getTag() == 1012).distinct().findFirst();
                if (fiscpropsItemOptional.isPresent()) {
                    FiscpropsItem fiscpropsItem = fiscpropsItemOptional.get();
                    Date date1 = formatEEE.parse(fiscpropsItem.getValue());
                    chequeResult = new ChequeResult(String.valueOf(fiscaDocument.getDocument().getData().getDocNumber()), date1);
                }
            }
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        }
        return chequeResult;
    }

    @Override
    public void printString(@NotNull String text) throws CashRegisterException {

    }

    @Override
    public void printDocument(List<String> document) throws CashRegisterException {
        DataText.Builder dataTextBuilder = new DataText.Builder();
        for (String doc: document) {
            dataTextBuilder.addLines(doc);
        }
        DocumentText documentText = new DocumentText
                .Builder()
                .data(dataTextBuilder.build())
                .sessionId(String.valueOf(getSessionId()))
                .print(1)
                .build();
        TextRequest textRequest = new TextRequest.Builder()
                .document(documentText)
                .build();
        textRequest.setDocument(documentText);
        Call<ResponseReportX> response = mercuryApi.getApi().print(textRequest);
        try {
            response.execute();
        } catch (IOException e) {
        }
    }

    @Override
    public long getSellTotalSum() throws CashRegisterException {
        return sellTotalSum;
    }

    @Override
    public long getRefundTotalSum() throws CashRegisterException {
        return refundTotalSum;
    }

    @Override
    public long getIncomeTotalSum() throws CashRegisterException {
        incomeSum = getCashBox().getCashboxStatus().getIntroductionsSum();
        return incomeSum;
    }

    @Override
    public long getOutcomeTotalSum() throws CashRegisterException {
        outcomeSum = getCashBox().getCashboxStatus().getPayoutsSum();
        return outcomeSum;
    }

    @Override
    public long getNotSendOfdChecks() throws CashRegisterException {
        return getCashBox().getCashboxStatus().getFsStatus().getTransport().getOfflineDocsCount();
    }

    @Override
    public long getCurrentMoneyTotalSum() throws CashRegisterException {
        return getCashBox().getCashboxStatus().getCash();
    }

    @Override
    public long getCashSellTotalSum() throws CashRegisterException {
        return cashSellTotalSum;
    }

    @Override
    public long getCardSellTotalSum() throws CashRegisterException {
        return cardSellTotalSum;
    }

    @Override
    public long getCashRefundTotalSum() throws CashRegisterException {
        return cashRefundTotalSum;
    }

    @Override
    public long getCardRefundTotalSum() throws CashRegisterException {
        return cardRefundTotalSum;
    }

    @Override
    public int getShiftNumber() throws CashRegisterException {
        return getCashBox().getCashboxStatus().getCycleNumber();
    }

    @Override
    public Date getDate() throws CashRegisterException {
        DateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        try {
            return format.parse(getCashBox().getCashboxStatus().getDt());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        }
    }

    @Override
    public boolean isShiftDurationInvalid(Date shiftOpenDate) throws CashRegisterException {
        Date date;
        try {
            if (!isShiftOpened())
                return false;
            // Reloads the cash box so that the cycle-open time and the device clock below are
            // current; a null anywhere along the chain is reported as code -6.
            cashRegisterConnector.refreshCashBox();
            date = formatEEE.parse(getCashBox().getCashboxStatus().getCycleOpened());
        } catch (NullPointerException | ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        }
        // The gap is truncated to whole hours: opened at 10:00 and now 11:30 next day gives 25 and
        // true, while a gap of 24 h 59 min gives 24 and false.
        long diff = TimeUnit.HOURS.convert(Math.abs(date.getTime() - getDate().getTime()), TimeUnit.MILLISECONDS);
        return diff > 24;
    }

    @Override
    public boolean isConnected() {
        return cashRegisterConnector.isDeviceConnected();
    }

    @Override
    public void printLine(int count) throws CashRegisterException {
        printText(System.lineSeparator());
    }

    @Override
    public void feedCheque(int lines) {
    }

    @Override
    public void cutCheque() throws CashRegisterException {
        printText("-------------------------");
    }

    @Override
    public void continuePrinting() throws CashRegisterException {
        Call<FiscaDocument> response = mercuryApi.getApi().reprintLastCheck();
        try {
            Response<FiscaDocument> fiscaDocumentResponse = response.execute();
            if (fiscaDocumentResponse.isSuccessful()) {
                FiscaDocument fiscaDocument = fiscaDocumentResponse.body();
                if (fiscaDocument.getDocument().getResult() != 0) {
                    throw new MercuryCashRegisterException(fiscaDocument.getDocument().getResult(),
                            fiscaDocument.getDocument().getMessage().getResultDescription());
                }
            }
            refreshCashregisterData();
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-1, e.getMessage());
        } catch (ParseException e) {
            LOG.error(e.getMessage());
            throw new MercuryCashRegisterException(-6, e.getMessage());
        }
    }

    @Override
    public ChequeResult loadChequeResult() throws CashRegisterException {
        return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
    }

    @Override
    public void printTextCenter(String text) throws CashRegisterException {

    }

    @Override
    public void printText(String text) {
        DataText dataText = new DataText.Builder().addLines(text).build();
        DocumentText documentText = new DocumentText
                .Builder()
                .data(dataText)
                .sessionId(String.valueOf(getSessionId()))
                .print(1)
                .build();
        TextRequest textRequest = new TextRequest.Builder()
                .document(documentText)
                .build();
        textRequest.setDocument(documentText);
        Call<ResponseReportX> response = mercuryApi.getApi().print(textRequest);
        try {
            response.execute();
        } catch (IOException e) {
            LOG.error(e.getMessage());
        }
    }

    @Override
    public void printQrCode(String content) {
        TagValue tagValue = new TagValue.TagValueBuilder().withTag(3006).withValue(content).build();
        DataText dataText = new DataText.Builder().addLines(tagValue).build();
        DocumentText documentText = new DocumentText
                .Builder()
                .data(dataText)
                .sessionId(String.valueOf(getSessionId()))
                .print(1)
                .build();
        TextRequest textRequest = new TextRequest.Builder()
                .document(documentText)
                .build();
        Call<ResponseReportX> response = mercuryApi.getApi().print(textRequest);
        try {
            response.execute();
        } catch (IOException e) {
            LOG.error(e.getMessage());
        }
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
        return FFD.ffdValueOf(String.valueOf(getCashBox().getCashboxStatus().getFdfVersion()));
    }

    @Override
    public boolean isCashRegisterAvailableForPrint() throws CashRegisterException {
        return false;
    }

    @Override
    public MarkingProcessor generateMarkingProcessor() throws CashRegisterException {
        return null;
    }

    @Override
    public void addCustomerName(String customerName) {
        fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem().withTag(1227).withValue(customerName).build());
    }

    @Override
    public void addCustomerInn(String customerInn) throws CashRegisterException {
        fiscpropsItemList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem().withTag(1228).withValue(customerInn).build());
    }

    @Override
    public void createNonFiscalDocument() {
        itemsNonFiscal.getLines().clear();
        itemsNonFiscalList.clear();
    }

    @Override
    public void addQrCode(String content) {
        TagValue tagValue = new TagValue.TagValueBuilder().withTag(3006).withValue(content).build();
        itemsNonFiscal.addLines(tagValue);
    }

    @Override
    public void addText(String text) {
        itemsNonFiscal.addLines(text);
    }

    @Override
    public void addLine(int count) {

    }

    @Override
    public void addTextCenter(String text) {
        itemsNonFiscal.addLines(text);
    }

    @Override
    public void printNonFiscalDocument(boolean inCheck) {
        itemsNonFiscalList.clear();
        if (inCheck) {
            for (Object o : itemsNonFiscal.getLines()) {
                if (o instanceof TagValue) {
                    TagValue tagValue = (TagValue) o;
                    itemsNonFiscalList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                            .withTag(tagValue.getTag()).withValue(tagValue.getValue()).build());
                }
                if (o instanceof String) {
                    String tagValue = (String) o;
                    itemsNonFiscalList.add(CheckFiscpropsItem.CheckFiscpropsItemBuilder.aCheckFiscpropsItem()
                            .withTag(3005).withValue(tagValue).build());
                }
            }
        } else {
            // The buffer object itself is handed to the builder, so it is cleared only after
            // execute has returned.
            DocumentText documentText = new DocumentText
                     .Builder()
                     .data(itemsNonFiscal)
                     .sessionId(String.valueOf(getSessionId()))
                     .print(1)
                     .build();
            TextRequest textRequest = new TextRequest.Builder()
                    .document(documentText)
                    .build();
            textRequest.setDocument(documentText);
            Call<ResponseReportX> response = mercuryApi.getApi().print(textRequest);
            try {
                response.execute();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
            itemsNonFiscal.getLines().clear();
            itemsNonFiscalList.clear();
        }
    }

    @Override
    public void addHeaderString(String text) throws CashRegisterException {
        printString(text);
    }

    @Override
    public void addCustomerTags() throws CashRegisterException {

    }

    @Override
    public void setKMTimeout(Integer timeout) {

    }

    @Override
    public void setPrinted(Boolean print) {
        isPrint = print;
    }

    /**
     * Maps the tax system to the code sent under tag 1055: for example, USN_INCOME_OUTCOME gives
     * "4" and PATENT gives "32". Any unlisted value gives "-1".
     */
    protected String getTaxSystemCode(TaxSystem taxSystem) {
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
                value = 16;
                break;
            case PATENT:
                value = 32;
                break;
        }
        return String.valueOf(value);
    }
}
