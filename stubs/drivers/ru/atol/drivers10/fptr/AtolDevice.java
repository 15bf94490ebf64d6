/*
 * Answers JSON tasks for one simulated register per address. process dispatches each task by its
 * type to a handler that reads or changes the register's state, and throws DeviceError with one of
 * the codes above for a refused task. Opening a shift, closing a shift and each receipt number a
 * new fiscal document, which then stays counted as unsent. Closing a shift clears the shift
 * counters but keeps the drawer. Receipts and cash in or out need a shift that is open and less
 * than 24 hours old.
 */
package ru.atol.drivers10.fptr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in, part of the simulation of the vendor's Atol driver (ru.atol.drivers10.fptr) for running
 * without the device: the fiscal register itself. One register sits at each address (COM port or
 * IP:port) and lives as long as the process. It keeps its shift (state, number, opening time),
 * fiscal document and receipt numbers, the shift counters (sales, refunds, cash in/out, each with
 * its payments), the cash in the drawer, its parameters (OFD host and port) and the marks waiting
 * in its buffer and the positions of the last receipt it printed, and answers the driver's JSON tasks from them. Sums are kept in kopecks and
 * reported in roubles, as the JSON tasks carry them. The register's INN is taken from the system
 * property "stubs.kkt.inn" (7700000000 when it is not set), the FFD version it was registered
 * under from "stubs.kkt.ffd" as the driver codes it (120, FFD 1.2, when it is not set).
 */
public final class AtolDevice {

    static final int ERROR_NO_CONNECTION = 2;
    static final int ERROR_NOT_SUPPORTED = 11;
    static final int ERROR_INVALID_PARAM = 12;
    static final int ERROR_SHIFT_EXPIRED = 68;
    static final int ERROR_DENIED_IN_OPENED_SHIFT = 83;
    static final int ERROR_DENIED_IN_CLOSED_SHIFT = 82;
    static final int ERROR_NOT_ENOUGH_CASH = 85;
    static final int ERROR_PAYMENT_SUM = 86;

    /** Model reported when the driver is set to detect the model itself. */
    private static final int DEFAULT_MODEL = 67;
    private static final long SHIFT_MAX_HOURS = 24;
    private static final String[] PAYMENT_TYPES = {"cash", "electronically", "prepaid", "credit", "other"};
    private static final Map<String, AtolDevice> DEVICES = new HashMap<>();

    final String serialNumber;
    final String fnNumber;
    final String registrationNumber;
    final String inn;
    final int ffdVersion = Integer.getInteger("stubs.kkt.ffd", 120);
    final Date fnValidUntil;
    int model = DEFAULT_MODEL;

    private boolean shiftOpened;
    private int shiftNumber;
    private OffsetDateTime shiftOpenedAt;
    private int documentNumber;
    private int receiptNumber;
    private final Map<String, Totals> receipts = new LinkedHashMap<>();
    private final Totals income = new Totals();
    private final Totals outcome = new Totals();
    private long cashDrawer;
    private final Map<Integer, String> parameters = new HashMap<>();
    private int notSentCount;
    private int notSentFirstDocNumber;
    private String notSentFirstDocDateTime;
    private final JsonArray markBuffer = new JsonArray();
    private List<String> lastReceipt = new ArrayList<>();

    /** The names of the positions of the last receipt the register at the address printed, in print order. */
    public static synchronized List<String> lastReceipt(String address) {
        return new ArrayList<>(at(address).lastReceipt);
    }

    /** The register at the given address, made on first contact. */
    static synchronized AtolDevice at(String address) {
        return DEVICES.computeIfAbsent(address, AtolDevice::new);
    }

    private AtolDevice(String address) {
        String digits = String.format("%010d", Math.abs((long) address.hashCode()));
        serialNumber = "0049" + digits;
        fnNumber = "99990" + digits + "0";
        registrationNumber = "00000" + digits.substring(0, 6) + "00000";
        inn = System.getProperty("stubs.kkt.inn", "7700000000");
        fnValidUntil = Date.from(OffsetDateTime.now().plusMonths(36).toInstant());
        // the OFD host (parameter 273) and port (274) the register was registered with
        parameters.put(273, "ofd.example.ru");
        parameters.put(274, "7777");
        for (String type : new String[]{"sell", "sellReturn", "buy", "buyReturn"}) {
            receipts.put(type, new Totals());
        }
    }

    /** Runs one JSON task and returns its answer. */
    synchronized JsonElement process(JsonObject task) throws DeviceError {
        String type = string(task, "type");
        switch (type) {
            case "openShift":
                return openShift();
            case "closeShift":
                return closeShift();
            case "reportX":
                return new JsonObject();
            case "sell":
            case "sellReturn":
            case "buy":
            case "buyReturn":
            case "sellCorrection":
                return receipt(task, type);
            case "cashIn":
            case "cashOut":
                return cashInOut(task, type.equals("cashIn"));
            case "getShiftTotals":
                return shiftTotals();
            case "getShiftStatus":
                return shiftStatus();
            case "getDeviceStatus":
                return deviceStatus();
            case "getDeviceInfo":
                return deviceInfo();
            case "getFnStatus":
                return fnStatus();
            case "ofdExchangeStatus":
                return ofdExchangeStatus();
            case "getDeviceParameters":
                return deviceParameters(task);
            case "setDeviceParameters":
                return setDeviceParameters(task);
            case "nonFiscal":
                return new JsonObject();
            case "validateMarks":
            case "addMarksToBuffer":
                return checkMarks(task);
            case "clearMarkingCodeValidationResult":
                while (markBuffer.size() > 0) {
                    markBuffer.remove(0);
                }
                return new JsonObject();
            default:
                throw new DeviceError(ERROR_NOT_SUPPORTED, "Задание не поддерживается: " + type);
        }
    }

    synchronized String shiftState() {
        if (!shiftOpened) {
            return "closed";
        }
        return shiftOpenedAt.plusHours(SHIFT_MAX_HOURS).isBefore(now()) ? "expired" : "opened";
    }

    private JsonObject openShift() throws DeviceError {
        if (shiftOpened) {
            throw new DeviceError(ERROR_DENIED_IN_OPENED_SHIFT, "Смена уже открыта");
        }
        shiftOpened = true;
        shiftNumber++;
        shiftOpenedAt = now();
        receiptNumber = 0;
        return fiscalResponse(fiscalDocument());
    }

    private JsonObject closeShift() throws DeviceError {
        if (!shiftOpened) {
            throw new DeviceError(ERROR_DENIED_IN_CLOSED_SHIFT, "Смена закрыта");
        }
        JsonObject params = fiscalDocument();
        shiftOpened = false;
        receipts.values().forEach(Totals::clear);
        income.clear();
        outcome.clear();
        return fiscalResponse(params);
    }

    /** A receipt of the given type: its positions make the total, its payments must cover it. */
    private JsonObject receipt(JsonObject task, String type) throws DeviceError {
        requireWorkingShift();
        Map<String, Long> payments = new LinkedHashMap<>();
        long paid = 0;
        JsonArray paymentList = task.has("payments") ? task.getAsJsonArray("payments") : new JsonArray();
        for (JsonElement element : paymentList) {
            JsonObject payment = element.getAsJsonObject();
            long sum = kopecks(payment, "sum");
            payments.merge(string(payment, "type"), sum, Long::sum);
            paid += sum;
        }
        long total = 0;
        List<String> positions = new ArrayList<>();
        if (type.equals("sellCorrection")) {
            total = paid;
        } else if (task.has("items")) {
            for (JsonElement element : task.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if ("position".equals(string(item, "type"))) {
                    positions.add(string(item, "name"));
                    total += item.has("amount") ? kopecks(item, "amount")
                            : toKopecks(item.get("price").getAsDouble() * item.get("quantity").getAsDouble());
                }
            }
        }
        long cash = payments.getOrDefault("cash", 0L);
        if (paid < total || paid - cash > total) {
            throw new DeviceError(ERROR_PAYMENT_SUM, "Сумма оплаты не совпадает с итогом чека");
        }
        // Change is given from the cash paid, so only the rest of it stays in the drawer.
        long cashKept = cash - (paid - total);
        payments.put("cash", cashKept);
        boolean cashOut = type.equals("sellReturn") || type.equals("buy");
        if (cashOut && cashKept > cashDrawer) {
            throw new DeviceError(ERROR_NOT_ENOUGH_CASH, "Недостаточно наличности в кассе");
        }
        cashDrawer += cashOut ? -cashKept : cashKept;
        if (receipts.containsKey(type)) {
            receipts.get(type).add(total, payments);
        }
        receiptNumber++;
        lastReceipt = positions;
        JsonObject params = fiscalDocument();
        params.addProperty("fiscalReceiptNumber", receiptNumber);
        params.addProperty("total", roubles(total));
        JsonObject response = fiscalResponse(params);
        response.add("warnings", null);
        return response;
    }

    private JsonObject cashInOut(JsonObject task, boolean in) throws DeviceError {
        requireWorkingShift();
        long sum = kopecks(task, "cashSum");
        if (!in && sum > cashDrawer) {
            throw new DeviceError(ERROR_NOT_ENOUGH_CASH, "Недостаточно наличности в кассе");
        }
        cashDrawer += in ? sum : -sum;
        (in ? income : outcome).add(sum, null);
        JsonObject counters = new JsonObject();
        counters.addProperty("cashSum", roubles(cashDrawer));
        JsonObject response = new JsonObject();
        response.add("counters", counters);
        return response;
    }

    private JsonObject shiftTotals() {
        JsonObject receiptsJson = new JsonObject();
        receipts.forEach((type, totals) -> receiptsJson.add(type, totals.toJson(true)));
        JsonObject drawer = new JsonObject();
        drawer.addProperty("sum", roubles(cashDrawer));
        JsonObject totals = new JsonObject();
        totals.addProperty("shiftNumber", shiftNumber);
        totals.add("receipts", receiptsJson);
        totals.add("income", income.toJson(false));
        totals.add("outcome", outcome.toJson(false));
        totals.add("cashDrawer", drawer);
        JsonObject response = new JsonObject();
        response.add("shiftTotals", totals);
        return response;
    }

    private JsonObject shiftStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("state", shiftState());
        status.addProperty("number", shiftNumber);
        JsonObject response = new JsonObject();
        response.add("shiftStatus", status);
        return response;
    }

    private JsonObject deviceStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("currentDateTime", format(now()));
        status.addProperty("shift", shiftState());
        status.addProperty("paperPresent", true);
        status.addProperty("coverOpened", false);
        status.addProperty("blocked", false);
        status.addProperty("fiscal", true);
        status.addProperty("fnFiscal", true);
        status.addProperty("fnPresent", true);
        status.addProperty("cashDrawerOpened", false);
        JsonObject response = new JsonObject();
        response.add("deviceStatus", status);
        return response;
    }

    private JsonObject deviceInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("model", model);
        info.addProperty("modelName", "АТОЛ (симуляция)");
        info.addProperty("serial", serialNumber);
        info.addProperty("firmwareVersion", "5.8.0");
        info.addProperty("configurationVersion", "5.8.0.8000");
        info.addProperty("ffdVersion", "1.2");
        info.addProperty("fnFfdVersion", "1.2");
        info.addProperty("receiptLineLength", 48);
        info.addProperty("receiptLineLengthPix", 576);
        JsonObject response = new JsonObject();
        response.add("deviceInfo", info);
        return response;
    }

    private JsonObject fnStatus() {
        JsonObject warnings = new JsonObject();
        warnings.addProperty("criticalError", false);
        warnings.addProperty("resourceExhausted", false);
        warnings.addProperty("memoryOverflow", false);
        warnings.addProperty("needReplacement", false);
        warnings.addProperty("ofdTimeout", notSentCount > 0);
        JsonObject status = new JsonObject();
        status.addProperty("fiscalDocumentNumber", documentNumber);
        status.addProperty("fiscalReceiptNumber", receiptNumber);
        status.add("warnings", warnings);
        JsonObject response = new JsonObject();
        response.add("fnStatus", status);
        return response;
    }

    /** No OFD is reachable from the simulation, so every fiscal document stays unsent. */
    private JsonObject ofdExchangeStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("notSentCount", notSentCount);
        status.addProperty("notSentFirstDocNumber", notSentFirstDocNumber);
        status.addProperty("notSentFirstDocDateTime", notSentFirstDocDateTime);
        JsonObject response = new JsonObject();
        response.add("status", status);
        return response;
    }

    private JsonObject deviceParameters(JsonObject task) {
        JsonArray list = new JsonArray();
        if (task.has("keys")) {
            for (JsonElement key : task.getAsJsonArray("keys")) {
                JsonObject item = new JsonObject();
                item.addProperty("key", key.getAsInt());
                item.addProperty("value", parameters.getOrDefault(key.getAsInt(), ""));
                list.add(item);
            }
        }
        JsonObject response = new JsonObject();
        response.add("deviceParameters", list);
        return response;
    }

    private JsonObject setDeviceParameters(JsonObject task) throws DeviceError {
        if (!task.has("deviceParameters")) {
            throw new DeviceError(ERROR_INVALID_PARAM, "Нет параметров");
        }
        for (JsonElement element : task.getAsJsonArray("deviceParameters")) {
            JsonObject item = element.getAsJsonObject();
            parameters.put(item.get("key").getAsInt(), string(item, "value"));
        }
        return new JsonObject();
    }

    /**
     * No marking service is reachable, so each mark is checked offline only: it is accepted into
     * the buffer with the flags of a check that could not reach the server.
     */
    private JsonArray checkMarks(JsonObject task) {
        JsonArray answer = new JsonArray();
        JsonArray params = task.has("params") ? task.getAsJsonArray("params") : new JsonArray();
        for (JsonElement element : params) {
            JsonObject mark = element.getAsJsonObject();
            boolean present = !string(mark, "imc").isEmpty();
            JsonObject error = new JsonObject();
            error.addProperty("code", present ? 0 : ERROR_INVALID_PARAM);
            error.addProperty("description", present ? "Ошибок нет" : "Пустой код маркировки");
            JsonObject result = new JsonObject();
            result.addProperty("imcCheckFlag", false);
            result.addProperty("imcCheckResult", false);
            result.addProperty("imcStatusInfo", false);
            result.addProperty("imcEstimatedStatusCorrect", false);
            result.addProperty("ecrStandAloneFlag", true);
            JsonObject item = new JsonObject();
            item.add("driverError", error);
            if (present) {
                item.add("itemInfoCheckResult", result);
                markBuffer.add(mark);
            }
            answer.add(item);
        }
        return answer;
    }

    private void requireWorkingShift() throws DeviceError {
        String state = shiftState();
        if (state.equals("closed")) {
            throw new DeviceError(ERROR_DENIED_IN_CLOSED_SHIFT, "Смена закрыта");
        }
        if (state.equals("expired")) {
            throw new DeviceError(ERROR_SHIFT_EXPIRED, "Смена превысила 24 часа");
        }
    }

    /** Numbers the next fiscal document and queues it for the OFD. */
    private JsonObject fiscalDocument() {
        documentNumber++;
        String time = format(now());
        if (notSentCount++ == 0) {
            notSentFirstDocNumber = documentNumber;
            notSentFirstDocDateTime = time;
        }
        JsonObject params = new JsonObject();
        params.addProperty("fiscalDocumentNumber", documentNumber);
        params.addProperty("fiscalDocumentDateTime", time);
        params.addProperty("fiscalDocumentSign", String.valueOf(Math.abs((serialNumber + documentNumber).hashCode())));
        params.addProperty("fnNumber", fnNumber);
        params.addProperty("registrationNumber", registrationNumber);
        params.addProperty("fnsUrl", "www.nalog.gov.ru");
        params.addProperty("shiftNumber", shiftNumber);
        return params;
    }

    private static JsonObject fiscalResponse(JsonObject params) {
        JsonObject warnings = new JsonObject();
        warnings.addProperty("notPrinted", false);
        JsonObject response = new JsonObject();
        response.add("fiscalParams", params);
        response.add("warnings", warnings);
        return response;
    }

    private static OffsetDateTime now() {
        return OffsetDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS);
    }

    private static String format(OffsetDateTime time) {
        return time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long kopecks(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : toKopecks(value.getAsDouble());
    }

    private static long toKopecks(double roubles) {
        return BigDecimal.valueOf(roubles).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    private static double roubles(long kopecks) {
        return BigDecimal.valueOf(kopecks).movePointLeft(2).doubleValue();
    }

    /** Count and sum of one kind of operation in the shift, with the sums by payment type. */
    private static final class Totals {
        private int count;
        private long sum;
        private final Map<String, Long> payments = new HashMap<>();

        void add(long total, Map<String, Long> byType) {
            count++;
            sum += total;
            if (byType != null) {
                byType.forEach((type, value) -> payments.merge(type, value, Long::sum));
            }
        }

        void clear() {
            count = 0;
            sum = 0;
            payments.clear();
        }

        JsonObject toJson(boolean withPayments) {
            JsonObject json = new JsonObject();
            json.addProperty("count", count);
            json.addProperty("sum", roubles(sum));
            if (withPayments) {
                JsonObject byType = new JsonObject();
                for (String type : PAYMENT_TYPES) {
                    byType.addProperty(type, roubles(payments.getOrDefault(type, 0L)));
                }
                json.add("payments", byType);
            }
            return json;
        }
    }

    /** A task the register refuses, with its error code. */
    static final class DeviceError extends Exception {
        final int code;

        DeviceError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
