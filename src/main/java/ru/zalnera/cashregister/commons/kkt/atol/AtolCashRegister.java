/*
 * Drives a fiscal cash register by turning each abstract register operation into a JSON task. Each
 * task is sent through IFptr.processJson, and the reply is read back from the same JSON_DATA
 * parameter and parsed with Gson. A cheque is assembled across calls: openCheque creates the
 * builder, addPosition and the client and header methods fill it, and payCheque sends it and waits
 * for printing. Shift totals, OFD exchange status and shift status are cached in fields by
 * enableDevice, which login, shift, report, payment, cash and OFD-setting operations call after
 * their own request. The cached getters therefore reflect the last refresh, not the live device.
 * login must come before anything that reads the cached shift status or needs an operator in its
 * request.
 */
package ru.zalnera.cashregister.commons.kkt.atol;

import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.OffsetDateTime;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.atol.datain.AtolConstants;
import ru.zalnera.cashregister.commons.kkt.atol.datain.JsonBlock;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.CheckPrint;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.ClientInfo;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Item;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.MarkingCode;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.NomenclatureCode;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Operator;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.PaymentsItem;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Tax;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.result.ResponseCheck;
import ru.zalnera.cashregister.commons.kkt.atol.datain.device.DeviceParametersItem;
import ru.zalnera.cashregister.commons.kkt.atol.datain.device.DeviceParametersRequest;
import ru.zalnera.cashregister.commons.kkt.atol.datain.device.DeviceStatusResponse;
import ru.zalnera.cashregister.commons.kkt.atol.datain.fn.DeviceInfoResponse;
import ru.zalnera.cashregister.commons.kkt.atol.datain.fn.FnStatusResponse;
import ru.zalnera.cashregister.commons.kkt.atol.datain.nonfiscal.ItemNonFiscal;
import ru.zalnera.cashregister.commons.kkt.atol.datain.nonfiscal.NonFiscalRequest;
import ru.zalnera.cashregister.commons.kkt.atol.datain.ofd.exchange.ExchangeStatusResponse;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.cashInOut.CashInOutRequest;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.cashInOut.CashInOutResponse;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.open.FiscalParamsResponse;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report.CashDrawer;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report.Income;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report.Outcome;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report.Receipts;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.report.ShiftTotalsResponse;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.state.ShiftStatus;
import ru.zalnera.cashregister.commons.kkt.atol.datain.shift.state.ShiftStatusResponse;
import ru.zalnera.cashregister.commons.kkt.atol.exceptions.AtolCashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.marking.EarlyMarkingDataProcessor;
import ru.zalnera.cashregister.commons.kkt.atol.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.ItemSign;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.TypeSign;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;

/**
 * Concrete subclasses must supply getTaxNumber, the VAT mapping used for every position, and may
 * override generateMarkingProcessor.
 */
public abstract class AtolCashRegister extends ProxyCashRegister {
    protected static final Logger LOG = LoggerFactory.getLogger(AtolCashRegister.class);
    /**
     * Compared as a number with the last dot-separated part of the configuration version, so
     * "10000" is above "7629".
     */
    private static final String MIN_NDS_20_FIRMWARE = "7629";
    /**
     * Used only as the log message when checkForError90F logs an unsupported-operation error.
     */
    private static final String TAG = AtolCashRegister.class.getName();

    /**
     * Lines queued for after the fiscal part. payCheque attaches them as postItems, or
     * printNonFiscalDocument(false) prints them on their own. They are cleared after a successful
     * payCheque, after a standalone print, and by cancelCheque and createNonFiscalDocument.
     */
    protected final List<ItemNonFiscal> itemsPostNonFiscal = new ArrayList<>();
    /**
     * Header lines from addHeaderString. openCheque does not clear this list, so lines added
     * before openCheque still reach the cheque. payCheque sends them as preItems and clears them
     * only after the device accepts the cheque.
     */
    protected final List<ItemNonFiscal> itemsPreNonFiscal = new ArrayList<>();

    /**
     * Positions of the current cheque. openCheque and cancelCheque empty the list, while payCheque
     * leaves it until the next openCheque.
     */
    protected final List<Item> items = new ArrayList<>();
    /**
     * Assigned at the end of the constructor from generateMarkingProcessor. addPosition uses it to
     * turn a raw marking code into a JSON block.
     */
    protected final MarkingProcessor<JsonBlock> markingProcessor;

    /**
     * Either the logging proxy or the connector's object, chosen once in the constructor. Every
     * device call in this class goes through it.
     */
    private final IFptr fptr;

    private final DateFormat formatForReturn = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private final DateFormat formatCorrection = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);

    /**
     * Stays null until login. Gson built without serializeNulls omits null fields, so requests
     * built before login carry no operator.
     */
    private Operator operator = null;
    /**
     * Null until the first openCheque. payCheque and the client-info methods dereference it, so
     * openCheque must be called first.
     */
    protected CheckPrint.CheckPrintStep checkPrintStep = null;
    protected final Gson gson;

    /**
     * Set only for the four known FFD codes in the constructor; any other code leaves it null.
     */
    private FFD ffdVersion;

    private String cashierName;
    private String cashierInn;

    /**
     * These five snapshots are filled by getShiftTotals and ofdExchangeStatus and are replaced on
     * every enableDevice. The total getters return 0 while a snapshot is null.
     */
    private Outcome outcome;
    private Income income;
    private Receipts recepts;
    private CashDrawer cashDrawer;
    private ExchangeStatusResponse exchangeStatus;

    /**
     * Ids passed to setParam with the cashier's name and tax number just before operatorLogin.
     */
    private final int CASHER_NAME = 1021;
    private final int CASHER_INN = 1203;

    /**
     * Null until the first refreshShiftStatus. isShiftOpened, getShiftNumber and
     * isShiftDurationInvalid dereference it.
     */
    private ShiftStatus shiftStatus;
    /**
     * Defaults to true. When it is Boolean.FALSE, payCheque marks the cheque as electronic; null
     * behaves like true.
     */
    private Boolean isPrint = true;

    /**
     * The logging proxy is used unless the system property useAtolProxyLogger is set to something
     * other than the exact lower-case "true". For example, -DuseAtolProxyLogger=false or TRUE both
     * select the raw object, and an absent property selects the proxy.
     */
    protected AtolCashRegister(AtolCashRegisterConnector connector) throws CashRegisterException {
        super(connector);
        if (Boolean.TRUE.toString()
                .equals(System.getProperty("useAtolProxyLogger", Boolean.TRUE.toString()))) {
            this.fptr = makeProxyInterface(getConnector().getFptr());
        } else {
            this.fptr = getConnector().getFptr();
        }
        // Translates the connector's numeric FFD code into the FFD enum. An unmatched code falls
        // to default and leaves ffdVersion null.
        switch (getConnector().getFfdVersion()) {
            case IFptr.LIBFPTR_FFD_1_0_5:
                ffdVersion = FFD.FFD_105;
                break;
            case IFptr.LIBFPTR_FFD_1_1:
                ffdVersion = FFD.FFD_11;
                break;
            case IFptr.LIBFPTR_FFD_1_2:
                ffdVersion = FFD.FFD_12;
                break;
            case IFptr.LIBFPTR_FFD_1_0:
                ffdVersion = FFD.FFD_10;
                break;
            default:
                break;
        }
        this.gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // Calls an overridable method from the constructor. An override runs before the subclass's
        // own field initialisers, so it must not rely on subclass instance fields.
        markingProcessor = generateMarkingProcessor();
    }

    /**
     * Wraps the real object in a dynamic proxy that implements only IFptr. Before each call it
     * logs the method name and arguments at info level, then forwards the call. For example,
     * lineFeed() logs "lineFeed()", and a call with the string "a" and the integer 10 logs the
     * method name followed by ("a", 10 (0xa)).
     */
    private IFptr makeProxyInterface(IFptr obj) {
        InvocationHandler handler = (Object proxy, Method method, Object[] args) -> {
            StringBuilder argList = new StringBuilder();
            argList.append(method.getName());
            argList.append("(");
            if (args != null) {
                for (Object o : args) {
                    if (o == null) {
                        argList.append("null");
                    } else if (o instanceof String) {
                        argList.append("\"").append(o).append("\"");
                    } else if (o instanceof Integer) {
                        argList.append(String.format(Locale.getDefault(), "%d (0x%x)", o, o));
                    } else if (o instanceof Double) {
                        argList.append(String.format(Locale.getDefault(), "%f", o));
                    } else {
                        argList.append(o);
                    }
                    argList.append(", ");
                }

                // Removes the trailing ", " left after the last argument. The length check keeps
                // an empty argument array from cutting two characters off "name(".
                if (args.length > 0) {
                    argList.setLength(argList.length() - 2);
                }
            }
            argList.append(")");
            LOG.info(argList.toString());

            // The real method's return value is handed back unchanged, so callers see the same int
            // result codes with or without the proxy.
            return method.invoke(obj, args);
        };

        return (IFptr) Proxy.newProxyInstance(obj.getClass().getClassLoader(),
                new Class[]{IFptr.class}, handler);
    }

    @Override
    public MarkingProcessor<JsonBlock> generateMarkingProcessor() throws CashRegisterException {
        return new EarlyMarkingDataProcessor(new MarkingDataParser());
    }

    /*
     * Проверка ошибок
     */
    protected void checkError() throws CashRegisterException {
        // An error code of 0 means the last driver call succeeded; this method is a no-op then.
        int rc = fptr.errorCode();
        if (rc == 0) {
            return;
        }

        // The description is read before resetError, and the reset leaves the driver clear for the
        // next call. Connection errors get a fixed message; any other code is thrown with the
        // driver's own text.
        String message = fptr.errorDescription();
        fptr.resetError();
        switch (rc) {
            case IFptr.LIBFPTR_ERROR_CONNECTION_DISABLED:
            case IFptr.LIBFPTR_ERROR_NO_CONNECTION:
                throw new AtolCashRegisterException(rc, "Невозможно подключится к ККТ");
            default:
                throw new AtolCashRegisterException(rc, message);
        }
    }

    /**
     * Only printNonFiscalDocument uses this variant, and it builds messages as "code description".
     * NOT_SUPPORTED is logged and cleared and the method returns normally, so printing continues.
     * Connection, no paper, cover open, shift expired and denied-in-opened-shift errors are thrown
     * without resetError. Every other code is cleared and then thrown.
     */
    protected void checkForError90F() throws CashRegisterException {
        int rc = fptr.errorCode();
        if (rc == 0) {
            return;
        }

        String description = fptr.errorDescription();
        String message = String.format(Locale.getDefault(), "%d %s", rc, description);
        switch (rc) {
            case IFptr.LIBFPTR_ERROR_CONNECTION_DISABLED:
            case IFptr.LIBFPTR_ERROR_NO_CONNECTION:
                throw new AtolCashRegisterException(rc, "Невозможно подключится к ККТ");
            case IFptr.LIBFPTR_ERROR_NOT_SUPPORTED:
                fptr.resetError();
                LOG.error(TAG, new AtolCashRegisterException(rc, message));
                break;
            case IFptr.LIBFPTR_ERROR_NO_PAPER:
            case IFptr.LIBFPTR_ERROR_COVER_OPENED:
                throw new AtolCashRegisterException(rc, message);
            case IFptr.LIBFPTR_ERROR_SHIFT_EXPIRED:
                throw new AtolCashRegisterException(rc, message);
            case IFptr.LIBFPTR_ERROR_DENIED_IN_OPENED_SHIFT:
                throw new AtolCashRegisterException(rc, message);
            default:
                fptr.resetError();
                throw new AtolCashRegisterException(rc, message);
        }
    }

    @Override
    public void login(String userName, String userInn) throws CashRegisterException {
        this.cashierName = userName;
        this.cashierInn = userInn;
        operator = Operator.newInstance()
                .name(this.cashierName)
                .vatin(this.cashierInn)
                .build();
        fptr.setParam(CASHER_NAME, this.cashierName);
        fptr.setParam(CASHER_INN, this.cashierInn);
        fptr.operatorLogin();
        enableDevice();
    }

    @Override
    public void disconnect() {
        // Only closes the device through the connector; cached totals and status fields keep their
        // last values.
        getConnector().closeDevice();
    }

    /*
     * Подключается к устройству при необходимости и обновляет итоги смены, состояние ОФД и смены
     */
    private void enableDevice() throws CashRegisterException {
        // Connecting has to happen before the three queries. Each query throws through checkError
        // on failure, which leaves the caches refreshed so far updated and the rest at their
        // previous values.
        if (!getConnector().isDeviceConnected()) {
            getConnector().connect();
        }
        getShiftTotals();
        ofdExchangeStatus();
        refreshShiftStatus();
    }

    protected String getCashierName() {
        return cashierName;
    }

    protected String getCashierInn() {
        return cashierInn;
    }

    /*
     * Запрос готовности аппарата
     */
    private boolean isDeviceEnable() throws CashRegisterException {
        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .type(AtolConstants.GET_DEVICE_STATUS)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));

        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);

        DeviceStatusResponse deviceStatusResponse = gson.fromJson(result, DeviceStatusResponse.class);

        fptr.setParam(IFptr.LIBFPTR_PARAM_DATA_TYPE, IFptr.LIBFPTR_DT_SHORT_STATUS);
        fptr.queryData();

        boolean isPaperPresent = deviceStatusResponse.getDeviceStatus().isPaperPresent();
        boolean isCoverOpened = deviceStatusResponse.getDeviceStatus().isCoverOpened();
        boolean isBlocked = deviceStatusResponse.getDeviceStatus().isBlocked();

        return isPaperPresent && !isCoverOpened && !isBlocked;
    }

    /*
     * Открытие смены на фискальном устройстве
     */
    @Override
    public ChequeResult openShift() throws CashRegisterException {
        // The device answers with fiscal parameters for the opening document. Its number and date
        // become the ChequeResult.
        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .type(AtolConstants.OPEN_SHIFT)
                .operator(operator)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        FiscalParamsResponse fiscalParamsResponse = gson.fromJson(result, FiscalParamsResponse.class);
        // The device's date-time string is parsed as ISO-8601 with an offset; a string without an
        // offset makes OffsetDateTime.parse throw.
        OffsetDateTime odt = OffsetDateTime.parse(fiscalParamsResponse.getFiscalParams().getFiscalDocumentDateTime());
        ChequeResult chequeResult = new ChequeResult(String.valueOf(fiscalParamsResponse.getFiscalParams().getFiscalDocumentNumber()),
                DateTimeUtils.toDate(odt.toInstant()));
        // Refreshing after the shift opens updates the cached shiftStatus, so isShiftOpened
        // reports the new shift.
        enableDevice();
        return chequeResult;
    }

    /*
     * Состояние смены
     */
    @Override
    public boolean isShiftOpened() {
        // Compares case-insensitively with the enum names. An EXPIRED shift also counts as open;
        // isShiftDurationInvalid is the method that singles that state out.
        return Objects.equals(StringUtils.upperCase(AtolConstants.ShiftStatus.OPENED.name()), StringUtils.upperCase(shiftStatus.getState()))
                || Objects.equals(StringUtils.upperCase(AtolConstants.ShiftStatus.EXPIRED.name()), StringUtils.upperCase(shiftStatus.getState()));
    }

    /* Z-отчет */
    @Override
    public ChequeResult reportZ(boolean useSimpleForm) throws CashRegisterException {
        // Closes the shift with the logged-in operator and returns the closing document's number
        // and date. The refresh afterwards makes the cached status and totals describe the closed
        // state.
        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .type(AtolConstants.CLOSE_SHIFT)
                .operator(operator)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        FiscalParamsResponse fiscalParamsResponse = gson.fromJson(result, FiscalParamsResponse.class);
        OffsetDateTime odt = OffsetDateTime.parse(fiscalParamsResponse.getFiscalParams().getFiscalDocumentDateTime());
        ChequeResult chequeResult = new ChequeResult(String.valueOf(fiscalParamsResponse.getFiscalParams().getFiscalDocumentNumber()),
                DateTimeUtils.toDate(odt.toInstant()));
        enableDevice();
        return chequeResult;
    }

    /* X-отчет */
    @Override
    public void reportX() throws CashRegisterException {
        // Only the success of the request is checked; the device reply is not parsed.
        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .type(AtolConstants.REPORT_X)
                .operator(operator)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
        enableDevice();
    }

    @Override
    public void openCheque(ChequeType checkType, TaxSystem taxSystem) {
        checkPrintStep = CheckPrint.newInstance();
        items.clear();
        checkPrintStep.operator(operator);
        checkPrintStep.type(checkType.id == 1 ? AtolConstants.SELL : AtolConstants.SELL_RETURN);
    }

    @Override
    public ChequeResult payCheque(int closeType, long sum, TaxSystem taxSystem) throws CashRegisterException {
        if (CollectionUtils.isNotEmpty(itemsPreNonFiscal)) {
            checkPrintStep.preItems(itemsPreNonFiscal);
        }
        List<PaymentsItem> paymentsItemList = new ArrayList<>();
        paymentsItemList.add(PaymentsItem.newInstance()
                .type(closeType == 0 ? AtolConstants.CASH : AtolConstants.ELECTRONICALLY)
                .sum(castLongSumToDouble(sum))
                .build());
        checkPrintStep.payments(paymentsItemList);
        checkPrintStep.taxationType(getTaxSystemCode(taxSystem));
        checkPrintStep.items(items);
        if (CollectionUtils.isNotEmpty(itemsPostNonFiscal)) {
            checkPrintStep.postItems(itemsPostNonFiscal);
        }
        // Fires only when isPrint is Boolean.FALSE, and then sets electronically(true). A null
        // isPrint produces an empty stream and a true one is filtered out, so in both cases the
        // flag is left unset.
        Stream.ofNullable(isPrint)
                .filter(value -> !value)
                .forEach(clientInfo -> checkPrintStep.electronically(!isPrint));
        CheckPrint checkPrint = checkPrintStep.build();

        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(checkPrint));

        if (fptr.processJson() != 0) {
            checkError();
        }
        // processJson writes the reply into the same JSON_DATA parameter that carried the request.
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);

        ResponseCheck responseCheck = gson.fromJson(result, ResponseCheck.class);
        OffsetDateTime odt = OffsetDateTime.parse(responseCheck.getFiscalParams().getFiscalDocumentDateTime());
        ChequeResult chequeResult = new ChequeResult(String.valueOf(responseCheck.getFiscalParams().getFiscalDocumentNumber()),
                DateTimeUtils.toDate(odt.toInstant()));
        // The queued lines are cleared only after the device accepted the cheque. If checkError
        // throws, they stay queued for a retry or for cancelCheque to drop.
        itemsPostNonFiscal.clear();
        itemsPreNonFiscal.clear();
        // Printing is confirmed or resumed before the refresh, so the totals read by enableDevice
        // include this cheque.
        waitingPrinting();

        enableDevice();
        return chequeResult;
    }

    @Override
    public ChequeResult payCheque(Map<Integer, Long> payments, TaxSystem taxSystem) throws CashRegisterException {
        if (CollectionUtils.isNotEmpty(itemsPreNonFiscal)) {
            checkPrintStep.preItems(itemsPreNonFiscal);
        }
        List<PaymentsItem> paymentsItemList = new ArrayList<>();
        for (Map.Entry<Integer, Long> payment : payments.entrySet()) {
            paymentsItemList.add(setSum(payment.getKey(), payment.getValue()));
        }
        checkPrintStep.payments(paymentsItemList);
        checkPrintStep.taxationType(getTaxSystemCode(taxSystem));
        checkPrintStep.items(items);
        if (CollectionUtils.isNotEmpty(itemsPostNonFiscal)) {
            checkPrintStep.postItems(itemsPostNonFiscal);
        }
        Stream.ofNullable(isPrint)
                .filter(value -> !value)
                .forEach(clientInfo -> checkPrintStep.electronically(!isPrint));
        CheckPrint checkPrint = checkPrintStep.build();

        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(checkPrint));

        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        ResponseCheck responseCheck = gson.fromJson(result, ResponseCheck.class);

        OffsetDateTime odt = OffsetDateTime.parse(responseCheck.getFiscalParams().getFiscalDocumentDateTime());
        ChequeResult chequeResult = new ChequeResult(String.valueOf(responseCheck.getFiscalParams().getFiscalDocumentNumber()),
                DateTimeUtils.toDate(odt.toInstant()));
        itemsPostNonFiscal.clear();
        itemsPreNonFiscal.clear();
        waitingPrinting();
        enableDevice();
        return chequeResult;
    }

    /*
     * Устновка сумм
     */
    private PaymentsItem setSum(Integer paymentType, Long sum) {
        // Payment type 1 maps to electronic, 2 to prepaid, 3 to credit, 4 to other, and 0 or any
        // other value to cash; for example, key 7 is sent as cash. A null key throws
        // NullPointerException when the switch unboxes it.
        switch (paymentType) {
            case 1:
                return PaymentsItem.newInstance()
                        .type(AtolConstants.ELECTRONICALLY)
                        .sum(castLongSumToDouble(sum))
                        .build();
            case 2:
                return PaymentsItem.newInstance()
                        .type(AtolConstants.PREPAID)
                        .sum(castLongSumToDouble(sum))
                        .build();
            case 3:
                return PaymentsItem.newInstance()
                        .type(AtolConstants.CREDIT)
                        .sum(castLongSumToDouble(sum))
                        .build();
            case 4:
                return PaymentsItem.newInstance()
                        .type(AtolConstants.OTHER)
                        .sum(castLongSumToDouble(sum))
                        .build();
            case 0:
            default:
                return PaymentsItem.newInstance()
                        .type(AtolConstants.CASH)
                        .sum(castLongSumToDouble(sum))
                        .build();
        }
    }

    /*
     * Ожидание завершения печати чека
     */
    private void waitingPrinting() throws CashRegisterException {
        // The loop repeats only while checkDocumentClosed fails without setting an error code.
        // Once an error code is set, checkError throws and ends the wait.
        while (fptr.checkDocumentClosed() < 0) {
            checkError();
        }
        // A document the device reports as not closed is cancelled, and the method returns without
        // an exception.
        if (!fptr.getParamBool(IFptr.LIBFPTR_PARAM_DOCUMENT_CLOSED)) {
            fptr.cancelReceipt();
            return;
        }
        // The document is closed but not fully printed, for example after a paper fault.
        // continuePrint is retried, a message is written to standard output on each failure, and
        // checkError throws once the driver holds an error code.
        if (!fptr.getParamBool(IFptr.LIBFPTR_PARAM_DOCUMENT_PRINTED)) {
            while (fptr.continuePrint() < 0) {
                System.out.printf("Не удалось напечатать документ (Ошибка \"%s\"). Устраните неполадку и повторите.%n",
                        fptr.errorDescription());
                checkError();
            }
        }
    }

    @Override
    public void cancelCheque() throws CashRegisterException {
        // The result of cancelReceipt is not checked. All three local lists are emptied so the
        // next cheque starts clean, while checkPrintStep stays until openCheque replaces it.
        getFptr().cancelReceipt();
        itemsPreNonFiscal.clear();
        itemsPostNonFiscal.clear();
        items.clear();
    }

    @Override
    public void addPosition(ChequePosition position) throws CashRegisterException {
        // The amount is quantity times the converted price, rounded to two decimals with HALF_UP;
        // a product of 5.005 becomes 5.01, and 3 × 19.99 stays 59.97. The discount is sent as 0,
        // and the tax type comes from the subclass's getTaxNumber.
        Item.ItemStep itemStep = Item.newInstance()
                .type(AtolConstants.POSITION)
                .name(position.name)
                .amount(BigDecimal.valueOf(position.quantity)
                        .multiply(BigDecimal.valueOf(castLongSumToDouble(position.price)))
                        .setScale(2, RoundingMode.HALF_UP).doubleValue())
                .quantity(position.quantity)
                .price(castLongSumToDouble(position.price))
                .paymentMethod(getPaymentMethod(position.paymentTypeSign))
                .paymentObject(getPaymentObject(position.paymentItemSign))
                .infoDiscountAmount(0)
                .tax(Tax.newInstance().type(getTaxNumber(position.tax)).build());
        // A marking code is passed to the processor under MarkingProcessor.ParametrMarkingCode. A
        // NomenclatureCode result goes to nomenclatureCode, and any other result is cast to
        // MarkingCode; a block of another type would fail that cast.
        if (position.markingCode != null) {
            Map<String, String> parseParametr = new HashMap<>();
            parseParametr.put(MarkingProcessor.ParametrMarkingCode, position.markingCode);
            JsonBlock jsonBlock = markingProcessor.parse(parseParametr);
            if (jsonBlock instanceof NomenclatureCode) {
                itemStep.nomenclatureCode((NomenclatureCode) jsonBlock);
            } else {
                itemStep.markingCode((MarkingCode) jsonBlock);
            }
        }
        items.add(itemStep.build());
    }

    /**
     * Maps the sign to the device's payment-object string. GOODS and ITEM share "commodity", and
     * INSURANCE_CONTRIBUTION and TRADE_FEE share "otherContributions". ATNM, ATM, TNM and TM are
     * sent as numeric strings. A null or unlisted sign yields an empty string.
     */
    protected String getPaymentObject(ItemSign paymentItemSign) {
        String value = "";
        if (paymentItemSign == ItemSign.GOODS || paymentItemSign == ItemSign.ITEM) {
            value = "commodity";
        } else if (paymentItemSign == ItemSign.EXCISE_GOODS) {
            value = "excise";
        } else if (paymentItemSign == ItemSign.WORK) {
            value = "job";
        } else if (paymentItemSign == ItemSign.SERVICE) {
            value = "service";
        } else if (paymentItemSign == ItemSign.GAME_BET) {
            value = "gamblingBet";
        } else if (paymentItemSign == ItemSign.GAME_WINNING) {
            value = "gamblingPrize";
        } else if (paymentItemSign == ItemSign.LOTTERY_TICKET) {
            value = "lottery";
        } else if (paymentItemSign == ItemSign.LOTTERY_WINNING) {
            value = "lotteryPrize";
        } else if (paymentItemSign == ItemSign.COPYRIGHT_PRODUCT) {
            value = "intellectualActivity";
        } else if (paymentItemSign == ItemSign.PAYMENT) {
            value = "payment";
        } else if (paymentItemSign == ItemSign.AGENTS_COMMISSION) {
            value = "agentCommission";
        } else if (paymentItemSign == ItemSign.COMPOSITE) {
            value = "composite";
        } else if (paymentItemSign == ItemSign.OTHER) {
            value = "another";
        } else if (paymentItemSign == ItemSign.PROPERTY) {
            value = "proprietaryLaw";
        } else if (paymentItemSign == ItemSign.NON_SALES_INCOME) {
            value = "nonOperatingIncome";
        } else if (paymentItemSign == ItemSign.INSURANCE_CONTRIBUTION || paymentItemSign == ItemSign.TRADE_FEE) {
            value = "otherContributions";
        } else if (paymentItemSign == ItemSign.TOURIST_FEE) {
            value = "курортный ";
        } else if (paymentItemSign == ItemSign.DEPOSIT) {
            value = "deposit";
        } else if (paymentItemSign == ItemSign.ATNM) {
            value = "30";
        } else if (paymentItemSign == ItemSign.ATM) {
            value = "31";
        } else if (paymentItemSign == ItemSign.TNM) {
            value = "32";
        } else if (paymentItemSign == ItemSign.TM) {
            value = "33";
        }
        return value;
    }

    /**
     * Maps the settlement sign to the device's payment-method string, giving an empty string for
     * null or any unlisted sign.
     */
    protected String getPaymentMethod(TypeSign paymentTypeSign) {
        String value = "";
        if (paymentTypeSign == TypeSign.PREPAY_100_PERC) {
            value = "fullPrepayment";
        } else if (paymentTypeSign == TypeSign.PREPAY) {
            value = "prepayment";
        } else if (paymentTypeSign == TypeSign.ADVANCE) {
            value = "advance";
        } else if (paymentTypeSign == TypeSign.FULL_SETTLEMENT) {
            value = "fullPayment";
        } else if (paymentTypeSign == TypeSign.PARTIAL_SETTLEMENT_AND_LOAN) {
            value = "partialPayment";
        } else if (paymentTypeSign == TypeSign.LOAN) {
            value = "credit";
        } else if (paymentTypeSign == TypeSign.LOAN_PAYMENT) {
            value = "creditPayment";
        }
        return value;
    }

    @Override
    public void addClientEmailAddress(@NotNull String clientEmail) {
        ClientInfo clientInfo = checkPrintStep.getClientInfo() != null ? checkPrintStep.getClientInfo() :
                ClientInfo.newInstance()
                        .emailOrPhone(clientEmail)
                        .build();
        clientInfo.emailOrPhone = clientEmail;
        checkPrintStep.clientInfo(clientInfo);
    }

    @Override
    public void addClientPhoneNumber(@NotNull String phoneNumber) {
        ClientInfo clientInfo = checkPrintStep.getClientInfo() != null ?
                checkPrintStep.getClientInfo() :
                ClientInfo.newInstance().emailOrPhone(phoneNumber)
                        .build();
        clientInfo.emailOrPhone = phoneNumber;
        checkPrintStep.clientInfo(clientInfo);
    }

    @Override
    public ChequeResult cashIncome(long sum) throws CashRegisterException {
        return cashInOut(sum, AtolConstants.CASH_IN);
    }

    @Override
    public ChequeResult cashOutcome(long sum) throws CashRegisterException {
        return cashInOut(sum, AtolConstants.CASH_OUT);
    }

    /**
     * Sends a cash-in or cash-out with the operator and converted sum, then refreshes the caches.
     * The returned number and time come from loadChequeResult, which asks for the fiscal storage
     * status and the device clock.
     */
    private ChequeResult cashInOut(long sum, String type) throws CashRegisterException {
        CashInOutRequest nonFiscalRequest = CashInOutRequest.newInstance()
                .type(type)
                .operator(operator)
                .cashSum(castLongSumToDouble(sum))
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        CashInOutResponse cashInOutResponse = gson.fromJson(result, CashInOutResponse.class);
        enableDevice();

        return loadChequeResult();
    }

    /*
     * Печать строки на фискальном устройстве,
     * @param text - текст для печати
     */
    @Override
    public void printString(@NotNull String text) throws CashRegisterException {
        // Goes through printTextCenter, so device errors are logged there and never reach the
        // caller despite the throws clause.
        printTextCenter(text);
    }

    /*
     * Добавление строк документа в нефискальный блок после чека
     * @param document - строки документа
     */
    @Override
    public void printDocument(List<String> document) {
        // Only queues the lines. They print after the next paid cheque or on
        // printNonFiscalDocument(false), and createNonFiscalDocument drops them.
        for (String line : document) {
            itemsPostNonFiscal.add(ItemNonFiscal.newInstance()
                    .type(AtolConstants.TEXT)
                    .text(line)
                    .build());
        }
    }

    @Override
    public FFD getFfdVersion() {
        return ffdVersion;
    }

    /*
     * Проверка версии прошивки
     */
    @Override
    public boolean hasNds20Support() {
        // getFirmwareVersion returns null when the device query fails, which is reported here as
        // no support.
        String currentVersion = getFirmwareVersion();
        if (currentVersion != null) {
            LOG.debug("Current KKT firmware version: {}", currentVersion);
            return Long.parseLong(currentVersion) >= Long.parseLong(MIN_NDS_20_FIRMWARE);
        }
        return false;
    }

    /*
     * Получение версии прошивки
     */
    @Override
    public String getFirmwareVersion() {
        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .type(AtolConstants.GET_DEVICE_INFO)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        // Device errors are logged and turned into a null result instead of an exception, which
        // hasNds20Support relies on.
        if (fptr.processJson() != 0) {
            try {
                checkError();
            } catch (CashRegisterException e) {
                LOG.error(e.getMessage());
                return null;
            }
        }

        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);

        DeviceInfoResponse deviceInfoResponse = gson.fromJson(result, DeviceInfoResponse.class);
        String firmwareVersion = deviceInfoResponse.getDeviceInfo().getConfigurationVersion();

        // Returns the last dot-separated part, so "3.0.7700" gives "7700". split drops trailing
        // empty parts, so "5.0." gives "0". A string made only of dots splits into an empty array,
        // and then the whole string is returned.
        String[] versions = firmwareVersion.split("\\.");
        List<String> firmwareVersionList = new ArrayList<>(Arrays.asList(versions));

        String version;
        if (!firmwareVersionList.isEmpty()) {
            version = firmwareVersionList.get(firmwareVersionList.size() - 1);
        } else {
            version = firmwareVersion;
        }
        return version;
    }

    @Override
    public void addCustomerName(String customerName) {
        ClientInfo clientInfo = checkPrintStep.getClientInfo() != null ?
                checkPrintStep.getClientInfo() :
                ClientInfo.newInstance().name(customerName)
                        .build();

        clientInfo.name = customerName;
        checkPrintStep.clientInfo(clientInfo);
    }

    @Override
    public void addCustomerInn(String customerInn) {
        // Sets only vatin on the shared ClientInfo, leaving name and contact untouched.
        ClientInfo clientInfo = checkPrintStep.getClientInfo() != null ?
                checkPrintStep.getClientInfo() :
                ClientInfo.newInstance()
                        .build();
        clientInfo.vatin = customerInn;
        checkPrintStep.clientInfo(clientInfo);
    }

    /*
     * Отчет о текущем состоянии расчетов
     */
    private void getShiftTotals() throws CashRegisterException {
        // One shift-totals reply feeds four caches: income, outcome, receipts by type and cash
        // drawer. The totals getters read them until the next enableDevice.
        CashInOutRequest nonFiscalRequest = CashInOutRequest.newInstance()
                .type(AtolConstants.GET_SHIFT_TOTALS)
                .operator(operator)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        ShiftTotalsResponse shiftTotalsResponse = gson.fromJson(result, ShiftTotalsResponse.class);
        income = shiftTotalsResponse.getShiftTotals().getIncome();
        outcome = shiftTotalsResponse.getShiftTotals().getOutcome();
        recepts = shiftTotalsResponse.getShiftTotals().getReceipts();
        cashDrawer = shiftTotalsResponse.getShiftTotals().getCashDrawer();
    }

    /*
     * Состояние ОФД
     */
    private void ofdExchangeStatus() throws CashRegisterException {
        // Keeps the whole reply; getNotSendOfdChecks reads the not-sent count from it.
        CashInOutRequest nonFiscalRequest = CashInOutRequest.newInstance()
                .type(AtolConstants.OFD_EXCHANGE_STATUS)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        exchangeStatus = gson.fromJson(result, ExchangeStatusResponse.class);
    }

    @Override
    public long getSellTotalSum() {
        return recepts != null ?
                (long) (recepts.getSell().getSum() * 100) : 0;
    }

    @Override
    public long getRefundTotalSum() {
        return recepts != null ?
                (long) (recepts.getSellReturn().getSum() * 100) : 0;
    }

    @Override
    public long getIncomeTotalSum() {
        return income != null ?
                (long) (income.getSum() * 100) : 0;
    }

    @Override
    public long getOutcomeTotalSum() {
        return outcome != null ?
                (long) (outcome.getSum() * 100) : 0;
    }

    @Override
    public long getNotSendOfdChecks() {
        return exchangeStatus != null ?
                exchangeStatus.getStatus().getNotSentCount() : 0;
    }

    @Override
    public long getCurrentMoneyTotalSum() {
        return cashDrawer != null ?
                (long) (cashDrawer.getSum() * 100) : 0;
    }

    @Override
    public long getCashSellTotalSum() {
        return recepts != null ?
                (long) (recepts.getSell().getPayments().getCash() * 100) : 0;
    }

    @Override
    public void cancelChequeNoEx() {
        try {
            cancelCheque();
        } catch (CashRegisterException ex) {
            LOG.warn("Should not happen", ex);
        }
    }

    @Override
    public long getCardSellTotalSum() {
        return recepts != null ?
                (long) (recepts.getSell().getPayments().getElectronically() * 100) : 0;
    }

    @Override
    public long getCashRefundTotalSum() {
        return recepts != null ?
                (long) (recepts.getSellReturn().getPayments().getCash() * 100) : 0;
    }

    @Override
    public long getCardRefundTotalSum() {
        return recepts != null ?
                (long) (recepts.getSellReturn().getPayments().getElectronically() * 100) : 0;
    }

    @Override
    public int getShiftNumber() throws CashRegisterException {
        return shiftStatus.getNumber();
    }

    @Override
    public boolean isShiftDurationInvalid(Date shiftOpenDate) {
        return Objects.equals(AtolConstants.ShiftStatus.EXPIRED.name(),
                StringUtils.upperCase(shiftStatus.getState()));
    }

    /*
     * Получение информации о состоянии смены
     */
    private void refreshShiftStatus() throws CashRegisterException {
        // Replaces the cached shiftStatus that isShiftOpened, getShiftNumber and
        // isShiftDurationInvalid read.
        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance().type(AtolConstants.GET_SHIFT_STATUS).build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        ShiftStatusResponse shiftStatusResponse = gson.fromJson(result, ShiftStatusResponse.class);
        this.shiftStatus = shiftStatusResponse.getShiftStatus();
    }

    @Override
    public boolean isConnected() {
        return getConnector().isDeviceConnected();
    }

    @Override
    public void printLine(int count) throws CashRegisterException {
        for (int i = 0; i < count; i++) {
            printTextCenter("");
            if (fptr.lineFeed() < 0) {
                checkError();
            }
        }
    }

    @Override
    public void printTextCenter(String text) throws CashRegisterException {
        try {
            List<ItemNonFiscal> items = new ArrayList<>();
            items.add(ItemNonFiscal.newInstance()
                    .type(AtolConstants.TEXT)
                    .text(text)
                    .build());

            NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                    .items(items)
                    .type(AtolConstants.NON_FISCAL)
                    .printFooter(false)
                    .build();

            fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));

            if (fptr.processJson() != 0) {
                checkError();
            }
        } catch (AtolCashRegisterException ex) {
            LOG.error(ex.getMessage());
        }
    }

    @Override
    public void printText(String text) throws CashRegisterException {
        List<ItemNonFiscal> items = new ArrayList<>();
        items.add(ItemNonFiscal.newInstance()
                .type(AtolConstants.TEXT)
                .text(text)
                .build());

        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .items(items)
                .type(AtolConstants.NON_FISCAL)
                .printFooter(false)
                .build();

        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));

        if (fptr.processJson() != 0) {
            checkError();
        }
    }

    @Override
    public void printQrCode(String content) throws CashRegisterException {
        List<ItemNonFiscal> items = new ArrayList<>();
        items.add(ItemNonFiscal.newInstance()
                .type(AtolConstants.BARCODE)
                .alignment(AtolConstants.CENTER)
                .barcode(content)
                .barcodeType(AtolConstants.QR)
                .scale(7)
                .build());

        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .items(items)
                .type(AtolConstants.NON_FISCAL)
                .printFooter(false)
                .build();

        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
    }

    @Override
    public void feedCheque(int lines) {
        if (fptr != null) {
            for (int i = 0; i < lines; i++) {
                fptr.lineFeed();
            }
        }
    }

    @Override
    public void cutCheque() {
        fptr.cut();
    }

    @Override
    public OfdSettings getOfdSettings() throws CashRegisterException {
        List<Integer> keys = new ArrayList<>();
        keys.add(Integer.valueOf(273));
        keys.add(Integer.valueOf(274));
        DeviceParametersRequest deviceParametersRequest = DeviceParametersRequest.newInstance()
                .keys(keys)
                .type(AtolConstants.GET_DEVICE_PARAMETERS)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(deviceParametersRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }
        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);
        DeviceParametersRequest deviceParameters = gson.fromJson(result, DeviceParametersRequest.class);
        try {
            String host = "";
            int port = 0;
            for (DeviceParametersItem deviceParametersItem : deviceParameters.getDeviceParameters()) {
                if (deviceParametersItem.getKey() == 273) {
                    host = deviceParametersItem.getValue();
                }
                if (deviceParametersItem.getKey() == 274) {
                    port = Integer.parseInt(deviceParametersItem.getValue());
                }
            }
            return new OfdSettings(host, port);
        } catch (NumberFormatException e) {
            LOG.error(e.getMessage());
        }
        return null;
    }

    @Override
    public void setOfdSettings(OfdSettings settings) throws CashRegisterException {
        enableDevice();
        List<DeviceParametersItem> deviceParametersItemList = new ArrayList<>();
        deviceParametersItemList.add(DeviceParametersItem.newInstance()
                .key(273).value(settings.getHost()).build());
        deviceParametersItemList.add(DeviceParametersItem.newInstance()
                .key(274).value(settings.getPort().toString()).build());
        DeviceParametersRequest deviceParametersRequest = DeviceParametersRequest.newInstance()
                .deviceParameters(deviceParametersItemList)
                .type(AtolConstants.SET_DEVICE_PARAMETERS)
                .build();
        String str = gson.toJson(deviceParametersRequest);
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, str);
        if (fptr.processJson() != 0) {
            checkError();
        }
    }

    /**
     * Returns the device's tax type string for a VAT rate; addPosition puts it into each item's
     * tax block.
     */
    protected abstract String getTaxNumber(VatTax vatTax);

    @Override
    public ChequeResult loadChequeResult() throws CashRegisterException {
        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .type(AtolConstants.GET_FN_STATUS)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));

        if (fptr.processJson() != 0) {
            checkError();
        }

        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);

        FnStatusResponse fnStatusResponse = gson.fromJson(result, FnStatusResponse.class);
        int number = fnStatusResponse.getFnStatus().getFiscalDocumentNumber();
        return new ChequeResult(String.valueOf(number), getKktDate());
    }

    @Override
    public void createNonFiscalDocument() {
        itemsPostNonFiscal.clear();
    }

    @Override
    public void addQrCode(String content) {
        itemsPostNonFiscal.add(ItemNonFiscal.newInstance()
                .type(AtolConstants.BARCODE)
                .alignment(AtolConstants.CENTER)
                .barcode(content)
                .barcodeType(AtolConstants.QR)
                .scale(7)
                .build());
    }

    @Override
    public void addText(String text) {
        itemsPostNonFiscal.add(ItemNonFiscal.newInstance()
                .type(AtolConstants.TEXT)
                .text(text)
                .build());
    }

    @Override
    public void addLine(int count) {
        for (int i = 0; i < count; i++) {
            addTextCenter("");
        }
    }

    @Override
    public void addTextCenter(String text) {
        itemsPostNonFiscal.add(ItemNonFiscal.newInstance()
                .type(AtolConstants.TEXT)
                .alignment(AtolConstants.CENTER)
                .text(text)
                .build());
    }

    @Override
    public void printNonFiscalDocument(boolean inCheck) throws CashRegisterException {
        if (inCheck) {
            return;
        }

        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .items(itemsPostNonFiscal)
                .type(AtolConstants.NON_FISCAL)
                .printFooter(false)
                .build();

        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));

        if (fptr.processJson() != 0) {
            checkForError90F();
        }
        itemsPostNonFiscal.clear();
    }

    @Override
    public Date getDate() throws CashRegisterException {
        return getKktDate();
    }

    @NotNull
    private Date getKktDate() throws CashRegisterException {
        NonFiscalRequest nonFiscalRequest = NonFiscalRequest.newInstance()
                .type(AtolConstants.GET_DEVICE_STATUS)
                .build();
        fptr.setParam(IFptr.LIBFPTR_PARAM_JSON_DATA, gson.toJson(nonFiscalRequest));
        if (fptr.processJson() != 0) {
            checkError();
        }

        String result = fptr.getParamString(IFptr.LIBFPTR_PARAM_JSON_DATA);

        DeviceStatusResponse deviceStatusResponse = gson.fromJson(result, DeviceStatusResponse.class);
        OffsetDateTime odt = OffsetDateTime.parse(deviceStatusResponse.getDeviceStatus().getCurrentDateTime());

        return DateTimeUtils.toDate(odt.toInstant());

    }

    /**
     * Maps the tax system to the device's taxation-type string. Any unlisted constant yields an
     * empty string, and a null argument throws NullPointerException from the switch.
     */
    protected String getTaxSystemCode(TaxSystem taxSystem) {
        String value = "";
        switch (taxSystem) {
            case OSN:
                value = "osn";
                break;
            case USN_INCOME:
                value = "usnIncome";
                break;
            case USN_INCOME_OUTCOME:
                value = "usnIncomeOutcome";
                break;
            case ESN:
                value = "esn";
                break;
            case PATENT:
                value = "patent";
                break;
        }
        return value;
    }

    private int getPositionType(ItemSign sign, boolean alco) {
        if (sign == ItemSign.GOODS) {
            return alco ? 2 : 1;
        } else {
            return sign.ordinal() + 1;
        }
    }

    /**
     * Returns the proxy when logging is on, so calls made through this getter are logged too.
     */
    public IFptr getFptr() {
        return fptr;
    }

    /**
     * Only two correction types are mapped; any other constant yields an empty string.
     */
    protected String getCorrectionType(CorrectionType correctionType) {
        String value = "";
        switch (correctionType) {
            case INDEPENDENTLY:
                value = "self";
                break;
            case REQUIRED_BY_FNS:
                value = "instruction";
                break;
        }
        return value;
    }

    @Override
    public void hasEnoughCashForRefund(long incomeSum) throws CashRegisterException {
        if (incomeSum > getCurrentMoneyTotalSum()) {
            throw new AtolCashRegisterException(AtolCashRegisterException.NOT_ENOUGH_CASH, "Недостаточно наличности в кассе");
        }
    }

    @Override
    public void addHeaderString(String text) {
        itemsPreNonFiscal.add(ItemNonFiscal.newInstance()
                .type(AtolConstants.TEXT)
                .alignment(AtolConstants.CENTER)
                .text(text)
                .build());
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
}
