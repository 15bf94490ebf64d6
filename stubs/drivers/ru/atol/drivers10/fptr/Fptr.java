package ru.atol.drivers10.fptr;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's Atol driver class ru.atol.drivers10.fptr.Fptr: a simulation of the
 * driver and its fiscal register (AtolDevice) for running without the device. Only the members the
 * program calls. Settings are set one by one and applied together; open() then reaches the register
 * at the COM port ("COM1" and up) or IP address they name. Input parameters are set before a call
 * and consumed by it; the call leaves its answer in the output parameters. A failed call returns -1
 * and leaves its code in errorCode() until resetError().
 */
public class Fptr {

    private static final int PARAM_SERIAL_NUMBER = 65559;
    private static final int PARAM_DATA_TYPE = 65587;
    private static final int PARAM_DATE_TIME = 65590;
    private static final int PARAM_FN_DATA_TYPE = 65622;
    private static final int PARAM_DOCUMENT_CLOSED = 65644;
    private static final int PARAM_JSON_DATA = 65645;
    private static final int PARAM_DOCUMENT_PRINTED = 65709;
    private static final int TAG_OPERATOR_NAME = 1021;
    private static final int TAG_FFD_VERSION = 1209;
    private static final int TAG_USER_INN = 1018;
    private static final int DT_SERIAL_NUMBER = 16;
    private static final int DT_SHORT_STATUS = 41;
    private static final int FNDT_FN_INFO = 2;
    private static final int FNDT_VALIDITY = 8;
    private static final int FNDT_REG_INFO = 9;
    private static final int MODEL_AUTO = 500;

    private final Map<String, String> pendingSettings = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<Integer, Object> input = new HashMap<>();
    private final Map<Integer, Object> output = new HashMap<>();
    private AtolDevice device;
    private boolean receiptOpened;
    private int errorCode;
    private String errorDescription = "Ошибок нет";

    public void setSingleSetting(String key, String value) {
        pendingSettings.put(key, value);
    }

    public void applySingleSettings() {
        settings.putAll(pendingSettings);
        pendingSettings.clear();
    }

    public String getSingleSetting(String key) {
        return settings.getOrDefault(key, "");
    }

    /** Reaches the register the applied settings name; a model set to auto becomes the register's. */
    public int open() {
        String address;
        if ("0".equals(getSingleSetting("Port"))) {
            address = getSingleSetting("ComFile");
            if (!address.matches("COM[1-9][0-9]*")) {
                return fail(AtolDevice.ERROR_NO_CONNECTION, "Нет связи: порт " + address + " не найден");
            }
        } else if ("2".equals(getSingleSetting("Port"))) {
            if (getSingleSetting("IPAddress").isEmpty()) {
                return fail(AtolDevice.ERROR_NO_CONNECTION, "Нет связи: не задан IP-адрес");
            }
            address = getSingleSetting("IPAddress") + ":" + getSingleSetting("IPPort");
        } else {
            return fail(AtolDevice.ERROR_NOT_SUPPORTED, "Способ связи не поддерживается");
        }
        device = AtolDevice.at(address);
        int model = Integer.parseInt(getSingleSetting("Model").isEmpty() ? "500" : getSingleSetting("Model"));
        if (model == MODEL_AUTO) {
            settings.put("Model", String.valueOf(device.model));
        } else {
            device.model = model;
        }
        return ok();
    }

    public boolean isOpened() {
        return device != null;
    }

    public void close() {
        device = null;
        receiptOpened = false;
    }

    /** Releases the link; the same driver object can be opened again afterwards. */
    public void destroy() {
        close();
    }

    public void setParam(int paramId, String value) {
        input.put(paramId, value);
    }

    public void setParam(int paramId, int value) {
        input.put(paramId, value);
    }

    public void setParam(int paramId, boolean value) {
        input.put(paramId, value);
    }

    public long getParamInt(int paramId) {
        Object value = output.get(paramId);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public String getParamString(int paramId) {
        Object value = output.get(paramId);
        return value == null ? "" : value.toString();
    }

    public boolean getParamBool(int paramId) {
        return Boolean.TRUE.equals(output.get(paramId));
    }

    public Date getParamDateTime(int paramId) {
        Object value = output.get(paramId);
        return value instanceof Date ? (Date) value : null;
    }

    public int errorCode() {
        return errorCode;
    }

    public String errorDescription() {
        return errorDescription;
    }

    public void resetError() {
        errorCode = 0;
        errorDescription = "Ошибок нет";
    }

    /** Runs the JSON task in parameter 65645 and leaves the register's answer in the same one. */
    public int processJson() {
        Object json = takeInput(PARAM_JSON_DATA);
        if (device == null) {
            return notConnected();
        }
        try {
            JsonObject task = JsonParser.parseString(String.valueOf(json)).getAsJsonObject();
            JsonElement answer = device.process(task);
            output.put(PARAM_JSON_DATA, answer.toString());
            return ok();
        } catch (AtolDevice.DeviceError e) {
            return fail(e.code, e.getMessage());
        } catch (JsonParseException | IllegalStateException e) {
            return fail(AtolDevice.ERROR_INVALID_PARAM, "Неверное JSON-задание: " + e.getMessage());
        }
    }

    /** Reads the register data named by parameter 65587. */
    public void queryData() {
        Object type = takeInput(PARAM_DATA_TYPE);
        if (device == null) {
            notConnected();
        } else if (Integer.valueOf(DT_SERIAL_NUMBER).equals(type)) {
            output.put(PARAM_SERIAL_NUMBER, device.serialNumber);
            ok();
        } else if (Integer.valueOf(DT_SHORT_STATUS).equals(type)) {
            // In this stub short status fills no output parameters; the real driver returns the
            // register's state flags there, such as paper presence and an open cover.
            ok();
        } else {
            fail(AtolDevice.ERROR_NOT_SUPPORTED, "Тип запроса не поддерживается: " + type);
        }
    }

    /** Reads the fiscal storage data named by parameter 65622. */
    public void fnQueryData() {
        Object type = takeInput(PARAM_FN_DATA_TYPE);
        if (device == null) {
            notConnected();
        } else if (Integer.valueOf(FNDT_REG_INFO).equals(type)) {
            output.put(TAG_FFD_VERSION, device.ffdVersion);
            output.put(TAG_USER_INN, device.inn);
            ok();
        } else if (Integer.valueOf(FNDT_FN_INFO).equals(type)) {
            output.put(PARAM_SERIAL_NUMBER, device.fnNumber);
            ok();
        } else if (Integer.valueOf(FNDT_VALIDITY).equals(type)) {
            output.put(PARAM_DATE_TIME, device.fnValidUntil);
            ok();
        } else {
            fail(AtolDevice.ERROR_NOT_SUPPORTED, "Тип запроса ФН не поддерживается: " + type);
        }
    }

    /**
     * Registers the cashier set in parameters 1021 and 1203; the JSON tasks carry their own
     * operator, so the register only checks that a name was given.
     */
    public void operatorLogin() {
        Object name = input.get(TAG_OPERATOR_NAME);
        input.clear();
        if (device == null) {
            notConnected();
        } else if (name == null || name.toString().isEmpty()) {
            fail(AtolDevice.ERROR_INVALID_PARAM, "Не задано имя кассира");
        } else {
            ok();
        }
    }

    public void openReceipt() {
        if (device == null) {
            notConnected();
            return;
        }
        receiptOpened = true;
        ok();
    }

    public void cancelReceipt() {
        if (device == null) {
            notConnected();
            return;
        }
        receiptOpened = false;
        ok();
    }

    /** Documents are closed by their JSON task, so the last one is always closed and printed. */
    public int checkDocumentClosed() {
        if (device == null) {
            return notConnected();
        }
        output.put(PARAM_DOCUMENT_CLOSED, !receiptOpened);
        output.put(PARAM_DOCUMENT_PRINTED, true);
        return ok();
    }

    public int continuePrint() {
        // This stub only checks the connection; the real driver resumes printing a document that
        // was cut short.
        return device == null ? notConnected() : ok();
    }

    public int lineFeed() {
        return device == null ? notConnected() : ok();
    }

    /**
     * This stub only checks the connection; the real driver sends the cut command to the register.
     */
    public void cut() {
        if (device == null) {
            notConnected();
        } else {
            ok();
        }
    }

    private Object takeInput(int paramId) {
        Object value = input.get(paramId);
        input.clear();
        return value;
    }

    private int notConnected() {
        return fail(AtolDevice.ERROR_NO_CONNECTION, "Соединение с ККТ не установлено");
    }

    private int ok() {
        resetError();
        return 0;
    }

    private int fail(int code, String description) {
        errorCode = code;
        errorDescription = description;
        return -1;
    }
}
