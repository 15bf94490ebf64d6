/*
 * No port or socket is ever opened: each command acts on an in-memory register kept for the life
 * of the process, so its state carries over between driver objects that reach the same address,
 * and nothing is printed or sent to a fiscal storage or an OFD.
 */
package ru.talrevo.fr_drv_ng.classic_interface;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

/**
 * Stand-in for the vendor's Shtrih driver class ru.talrevo.fr_drv_ng.classic_interface
 * .classic_interface (a SWIG wrapper): a simulation of the driver and its fiscal register
 * (ShtrihDevice) for running without the device. Only the members the program calls. As with the
 * SWIG driver, the caller sets properties (Set_...) and then runs a command, which reads them and
 * returns a result code (0 when done); Get_... then reads what the command left, while the mode,
 * document and shift numbers, time and INN follow the connected register. Connect() reaches the
 * register at the COM port set ("COM1" and up) or at the host and port of the connection URI.
 */
public class classic_interface {

    /** How the driver reaches the register. */
    public enum TConnectionType {
        Local, ServerTcp, ServerDCOM, ESCAPE, NotUsed, Emulator, Tcp;

        public int swigValue() {
            return ordinal();
        }
    }

    /** Alignment of a 2D barcode on the receipt. */
    public enum TBarcodeAlignment {
        baCenter, baLeft, baRight;

        public int swigValue() {
            return ordinal();
        }
    }

    /** How binary tag values are given as text. */
    public enum TBinaryConversion {
        BINARY_CONVERSION_NONE, BINARY_CONVERSION_HEX;

        public int swigValue() {
            return ordinal();
        }
    }

    /** Value format of a TLV tag; the values are the numbers Set_TagType takes. */
    public enum TagTypeEnumeration {
        TT_Byte, TT_Uint16, TT_Uint32, TT_VLN, TT_FVLN, TT_BitMask, TT_UnixTime, TT_String, TT_STLV, TT_ByteArray;

        public int swigValue() {
            return ordinal();
        }
    }

    /** Register parameters that ReadModelParamValue reads. */
    public enum DevicePropertiesEnumeration {
        DPE_FsTableNumber;

        public int swigValue() {
            return ordinal();
        }
    }

    /** Model parameter 18: the register prints a document buffered between Begin/EndDocument. */
    private static final int PARAM_BUFFERED_PRINT = 18;

    private final Map<String, Object> properties = new HashMap<>();
    private final int defaultModel;
    private final String defaultDescription;
    private ShtrihDevice device;
    private Object fieldValue;

    public classic_interface() {
        this(0xFA, "ШТРИХ-М-01Ф");
    }

    /** A driver whose registers, when first reached, are of the given model. */
    protected classic_interface(int defaultModel, String defaultDescription) {
        this.defaultModel = defaultModel;
        this.defaultDescription = defaultDescription;
        properties.put("ResultCode", 0);
    }

    public String Get_DriverVersion() {
        // A fixed text, not the version of any installed driver library.
        return "fr_drv simulation 1.0";
    }

    /**
     * Kept in the map, but nothing in this stub writes a log, unlike the driver, which logs its
     * exchange with the register when this is on.
     */
    public void Set_LogOn(boolean value) { properties.put("LogOn", value); }
    /**
     * The password is stored but never compared: every command runs whatever it is, where a
     * register rejects a wrong one.
     */
    public void Set_Password(long value) { properties.put("Password", value); }
    public void Set_ConnectionType(TConnectionType value) { properties.put("ConnectionType", value); }
    public void Set_ConnectionURI(String value) { properties.put("ConnectionURI", value); }
    public void Set_ComNumber(int value) { properties.put("ComNumber", value); }
    /**
     * Baud rate, protocol type and timeout are only stored; Connect does not use them, so a wrong
     * speed or a short timeout never fails here as it would on a line to a real register.
     */
    public void Set_BaudRate(int value) { properties.put("BaudRate", value); }
    public void Set_ProtocolType(int value) { properties.put("ProtocolType", value); }
    public void Set_Timeout(int value) { properties.put("Timeout", value); }
    public void Set_AutoEoD(boolean value) { properties.put("AutoEoD", value); }
    public void Set_CheckType(int value) { properties.put("CheckType", value); }
    public void Set_Quantity(double value) { properties.put("Quantity", value); }
    public void Set_Price(long value) { properties.put("Price", value); }
    public void Set_Summ1Enabled(boolean value) { properties.put("Summ1Enabled", value); }
    public void Set_TaxValue1Enabled(boolean value) { properties.put("TaxValue1Enabled", value); }
    public void Set_Tax1(int value) { properties.put("Tax1", value); }
    public void Set_TaxType(int value) { properties.put("TaxType", value); }
    public void Set_PaymentTypeSign(int value) { properties.put("PaymentTypeSign", value); }
    public void Set_PaymentItemSign(int value) { properties.put("PaymentItemSign", value); }
    public void Set_Department(int value) { properties.put("Department", value); }
    public void Set_DivisionalQuantity(boolean value) { properties.put("DivisionalQuantity", value); }
    public void Set_MeasureUnit(int value) { properties.put("MeasureUnit", value); }
    public void Set_Numerator(BigInteger value) { properties.put("Numerator", value); }
    public void Set_Denominator(BigInteger value) { properties.put("Denominator", value); }
    public void Set_StringForPrinting(String value) { properties.put("StringForPrinting", value); }
    public void Set_CarryStrings(boolean value) { properties.put("CarryStrings", value); }
    public void Set_CustomerEmail(String value) { properties.put("CustomerEmail", value); }
    public void Set_Summ1(long value) { properties.put("Summ1", value); }
    public void Set_Summ2(long value) { properties.put("Summ2", value); }
    public void Set_Summ3(long value) { properties.put("Summ3", value); }
    public void Set_Summ4(long value) { properties.put("Summ4", value); }
    public void Set_Summ5(long value) { properties.put("Summ5", value); }
    public void Set_Summ6(long value) { properties.put("Summ6", value); }
    public void Set_Summ7(long value) { properties.put("Summ7", value); }
    public void Set_Summ8(long value) { properties.put("Summ8", value); }
    public void Set_Summ9(long value) { properties.put("Summ9", value); }
    public void Set_Summ10(long value) { properties.put("Summ10", value); }
    public void Set_Summ11(long value) { properties.put("Summ11", value); }
    public void Set_Summ12(long value) { properties.put("Summ12", value); }
    public void Set_Summ13(long value) { properties.put("Summ13", value); }
    public void Set_Summ14(long value) { properties.put("Summ14", value); }
    public void Set_Summ15(long value) { properties.put("Summ15", value); }
    public void Set_Summ16(long value) { properties.put("Summ16", value); }
    public void Set_TaxValue1(long value) { properties.put("TaxValue1", value); }
    public void Set_TaxValue2(long value) { properties.put("TaxValue2", value); }
    public void Set_TaxValue3(long value) { properties.put("TaxValue3", value); }
    public void Set_TaxValue4(long value) { properties.put("TaxValue4", value); }
    public void Set_TaxValue5(long value) { properties.put("TaxValue5", value); }
    public void Set_TaxValue6(long value) { properties.put("TaxValue6", value); }
    public void Set_CorrectionType(int value) { properties.put("CorrectionType", value); }
    public void Set_CalculationSign(int value) { properties.put("CalculationSign", value); }
    public void Set_TagNumber(int value) { properties.put("TagNumber", value); }
    public void Set_TagType(int value) { properties.put("TagType", value); }
    public void Set_TagValueStr(String value) { properties.put("TagValue", value); }
    public void Set_TagValueBin(String value) { properties.put("TagValue", value); }
    public void Set_TagValueInt(BigInteger value) { properties.put("TagValue", value); }
    public void Set_TagValueFVLN(double value) { properties.put("TagValue", value); }
    public void Set_TagValueDateTime(Date value) { properties.put("TagValue", value); }
    public void Set_BinaryConversion(TBinaryConversion value) { properties.put("BinaryConversion", value); }
    public void Set_TLVData(byte[] value) { properties.put("TLVData", value); }
    public void Set_TLVDataHex(String value) { properties.put("TLVData", hexToBytes(value)); }
    public void Set_BarCode(String value) { properties.put("BarCode", value); }
    public void Set_ItemStatus(int value) { properties.put("ItemStatus", value); }
    public void Set_CheckItemMode(int value) { properties.put("CheckItemMode", value); }
    public void Set_BarcodeType(int value) { properties.put("BarcodeType", value); }
    public void Set_BarcodeStartBlockNumber(int value) { properties.put("BarcodeStartBlockNumber", value); }
    public void Set_BarcodeParameter1(int value) { properties.put("BarcodeParameter1", value); }
    public void Set_BarcodeParameter2(int value) { properties.put("BarcodeParameter2", value); }
    public void Set_BarcodeParameter3(int value) { properties.put("BarcodeParameter3", value); }
    public void Set_BarcodeParameter4(int value) { properties.put("BarcodeParameter4", value); }
    public void Set_BarcodeParameter5(int value) { properties.put("BarcodeParameter5", value); }
    public void Set_BarcodeAlignment(TBarcodeAlignment value) { properties.put("BarcodeAlignment", value); }
    public void Set_StringQuantity(int value) { properties.put("StringQuantity", value); }
    public void Set_UseSlipDocument(boolean value) { properties.put("UseSlipDocument", value); }
    public void Set_UseReceiptRibbon(boolean value) { properties.put("UseReceiptRibbon", value); }
    public void Set_UseJournalRibbon(boolean value) { properties.put("UseJournalRibbon", value); }
    public void Set_CutType(boolean value) { properties.put("CutType", value); }
    public void Set_FeedAfterCut(boolean value) { properties.put("FeedAfterCut", value); }
    public void Set_ModelParamNumber(int value) { properties.put("ModelParamNumber", value); }
    public void Set_RegisterNumber(int value) { properties.put("RegisterNumber", value); }
    public void Set_TableNumber(int value) { properties.put("TableNumber", value); }
    public void Set_RowNumber(int value) { properties.put("RowNumber", value); }
    public void Set_FieldNumber(int value) { properties.put("FieldNumber", value); }

    public void Set_ValueOfFieldString(String value) {
        properties.put("ValueOfFieldString", value);
        fieldValue = value;
    }

    public void Set_ValueOfFieldInteger(int value) {
        properties.put("ValueOfFieldInteger", value);
        fieldValue = value;
    }

    // Connection

    public int Connect() {
        // Connect only works out an address and looks up or creates the register there. It fails
        // only when the URI lacks a host or port, or when ComNumber is below 1; any other port or
        // host "answers" at once without a device on it.
        String uri = string("ConnectionURI");
        String address;
        if (!uri.isEmpty() && properties.get("ConnectionType") != TConnectionType.Local) {
            URI parsed = URI.create(uri);
            if (parsed.getHost() == null || parsed.getPort() <= 0) {
                return done(ShtrihDevice.NO_CONNECTION);
            }
            address = parsed.getHost() + ":" + parsed.getPort();
        } else {
            if (number("ComNumber") < 1) {
                return done(ShtrihDevice.NO_CONNECTION);
            }
            address = "COM" + number("ComNumber");
        }
        device = ShtrihDevice.at(address, defaultModel, defaultDescription);
        return done(ShtrihDevice.OK);
    }

    public int Disconnect() {
        device = null;
        return done(ShtrihDevice.OK);
    }

    /** Looks for a register on the local ports: the first one, COM1, answers. */
    public int FindDevice() {
        // No ports are scanned: FindDevice reports COM1 at 115200 baud every time, even when
        // nothing has been reached there.
        properties.put("ComNumber", 1);
        properties.put("BaudRate", 115200);
        return done(ShtrihDevice.OK);
    }

    public int Beep() {
        // Checks only that Connect was called; the register makes no sound.
        return command(() -> ShtrihDevice.OK);
    }

    public int Get_ComNumber() { return (int) number("ComNumber"); }
    public int Get_BaudRate() { return (int) number("BaudRate"); }
    public int Get_UModel() { return device != null ? device.model : 0; }
    public String Get_UDescription() { return device != null ? device.description : ""; }

    // State of the register

    public int GetECRStatus() {
        return command(() -> {
            properties.put("Date", new Date());
            properties.put("SerialNumber", device.serialNumber);
            return ShtrihDevice.OK;
        });
    }

    public int Get_ECRMode() { return device != null ? device.mode() : 0; }
    public int Get_ECRModeStatus() { return device != null ? device.modeStatus() : 0; }
    public int Get_ECRAdvancedMode() { return device != null ? device.advancedMode() : 0; }
    public int Get_ECRBuild() { return device != null ? ShtrihDevice.BUILD : 0; }
    public int Get_SessionNumber() { return device != null ? device.lastClosedShift() : 0; }
    public long Get_DocumentNumber() { return device != null ? device.documentNumber() : 0; }
    public String Get_INN() { return device != null ? device.inn : ""; }
    /**
     * The host's clock at the moment of the call, not the register's time read by GetECRStatus, so
     * a register clock that drifts or is set wrong is never seen.
     */
    public Date Get_Time() { return new Date(); }
    public Date Get_Date() { return (Date) properties.get("Date"); }
    public String Get_SerialNumber() { return string("SerialNumber"); }
    public int Get_MessageCount() { return (int) number("MessageCount"); }

    public String Get_ResultCodeDescription() {
        return ShtrihDevice.describe((int) number("ResultCode"));
    }

    public int ReadModelParamValue() {
        return command(() -> {
            long parameter = number("ModelParamNumber");
            if (parameter == DevicePropertiesEnumeration.DPE_FsTableNumber.swigValue()) {
                properties.put("ModelParamValue", ShtrihDevice.FS_TABLE);
            } else if (parameter == PARAM_BUFFERED_PRINT) {
                properties.put("ModelParamValue", 1);
            } else {
                return ShtrihDevice.BAD_PARAMETERS;
            }
            return ShtrihDevice.OK;
        });
    }

    public int Get_ModelParamValue() { return (int) number("ModelParamValue"); }

    public int ReadTable() {
        return command(() -> {
            Object value = device.readTable((int) number("TableNumber"), (int) number("RowNumber"), (int) number("FieldNumber"));
            if (value == null) {
                return ShtrihDevice.TABLE_NOT_DEFINED;
            }
            properties.put("ValueOfFieldString", String.valueOf(value));
            properties.put("ValueOfFieldInteger", value instanceof Integer ? value : 0);
            return ShtrihDevice.OK;
        });
    }

    public int WriteTable() {
        return command(() -> device.writeTable((int) number("TableNumber"), (int) number("RowNumber"), (int) number("FieldNumber"), fieldValue));
    }

    public int Get_ValueOfFieldInteger() { return (int) number("ValueOfFieldInteger"); }
    public String Get_ValueOfFieldString() { return string("ValueOfFieldString"); }

    public int GetCashReg() {
        return command(() -> {
            Long value = device.register((int) number("RegisterNumber"));
            if (value == null) {
                return ShtrihDevice.BAD_PARAMETERS;
            }
            properties.put("ContentsOfCashRegister", value);
            return ShtrihDevice.OK;
        });
    }

    public long Get_ContentsOfCashRegister() { return number("ContentsOfCashRegister"); }

    public int FNGetSerial() {
        return command(() -> {
            properties.put("SerialNumber", device.fnNumber);
            return ShtrihDevice.OK;
        });
    }

    public int FNGetExpirationTime() {
        return command(() -> {
            properties.put("Date", device.fnValidUntil);
            return ShtrihDevice.OK;
        });
    }

    public int FNGetInfoExchangeStatus() {
        return command(() -> {
            properties.put("MessageCount", device.notSentDocuments());
            return ShtrihDevice.OK;
        });
    }

    // Shift and reports

    public int FNBeginOpenSession() { return command(() -> device.beginOpenSession()); }
    public int OpenSession() { return command(() -> device.openSession()); }
    public int FNBeginCloseSession() { return command(() -> device.beginCloseSession()); }
    public int PrintReportWithCleaning() { return command(() -> device.closeSession()); }
    public int PrintReportWithoutCleaning() { return command(() -> device.reportX()); }

    // Receipts

    public int OpenCheck() { return command(() -> device.openCheck((int) number("CheckType"))); }

    /** Registers a position from CheckType, Quantity and Price (or Summ1 when Summ1Enabled). */
    public int FNOperation() {
        return command(() -> {
            long amount = Boolean.TRUE.equals(properties.get("Summ1Enabled")) ? number("Summ1") : -1;
            Object quantity = properties.get("Quantity");
            return device.operation((int) number("CheckType"),
                    quantity instanceof Double ? (Double) quantity : 0, number("Price"), amount);
        });
    }

    /** Closes the receipt with Summ1 (cash), Summ2 (card) and Summ3..Summ16 (other kinds). */
    public int FNCloseCheckEx() {
        return command(() -> {
            long[] payments = new long[16];
            for (int i = 0; i < payments.length; i++) {
                payments[i] = number("Summ" + (i + 1));
            }
            return device.closeCheck(payments);
        });
    }

    public int CancelCheck() { return command(() -> device.cancelCheck()); }
    public int CashIncome() { return command(() -> device.cashInOut(number("Summ1"), true)); }
    public int CashOutcome() { return command(() -> device.cashInOut(number("Summ1"), false)); }
    public int FNBeginCorrectionReceipt() { return command(() -> device.beginCorrection()); }

    public int FNBuildCorrectionReceipt2() {
        return command(() -> device.buildCorrection(number("Summ1"), number("Summ2"), number("Summ3")));
    }

    // Tags and marks

    public int FNSendTag() { return command(() -> ShtrihDevice.OK); }
    public int FNAddTag() { return command(() -> ShtrihDevice.OK); }
    public int FNBeginSTLVTag() { return command(() -> ShtrihDevice.OK); }
    public int FNSendSTLVTag() { return command(() -> ShtrihDevice.OK); }
    public int FNSendSTLVTagOperation() { return command(() -> device.positionTag()); }
    public int FNSendTagOperation() { return command(() -> device.positionTag()); }
    public int FNSendItemBarcode() { return command(() -> device.positionTag()); }

    public int FNSendCustomerEmail() {
        return command(() -> string("CustomerEmail").isEmpty() ? ShtrihDevice.BAD_PARAMETERS : ShtrihDevice.OK);
    }

    /**
     * Checks a mark in the fiscal storage only: no marking service is reachable, so the server
     * part of the answer says it could not be asked.
     */
    public int FNCheckItemBarcode() {
        // Any non-empty text passes as a well-formed mark: its structure and crypto tail are not
        // parsed, so a code the fiscal storage would reject as malformed gets the same answer as a
        // valid one.
        return command(() -> {
            if (string("BarCode").isEmpty()) {
                return ShtrihDevice.BAD_PARAMETERS;
            }
            properties.put("CheckItemLocalResult", 1);
            properties.put("CheckItemLocalError", 0);
            properties.put("MarkingType2", 0);
            properties.put("KMServerErrorCode", 1);
            properties.put("KMServerCheckingStatus", 0);
            properties.put("CheckedBarCode", string("BarCode"));
            return ShtrihDevice.OK;
        });
    }

    public int FNAcceptMakringCode() {
        return command(() -> properties.remove("CheckedBarCode") != null ? ShtrihDevice.OK : ShtrihDevice.WRONG_MODE);
    }

    public int Get_CheckItemLocalResult() { return (int) number("CheckItemLocalResult"); }
    public int Get_CheckItemLocalError() { return (int) number("CheckItemLocalError"); }
    public int Get_MarkingType2() { return (int) number("MarkingType2"); }
    public int Get_KMServerErrorCode() { return (int) number("KMServerErrorCode"); }
    public int Get_KMServerCheckingStatus() { return (int) number("KMServerCheckingStatus"); }

    /** Encodes TagNumber, TagType and the tag value as TLV (little-endian number and length). */
    public int GetTagAsTLV() {
        byte[] value = tagValue();
        if (value == null) {
            return done(ShtrihDevice.BAD_PARAMETERS);
        }
        ByteBuffer tlv = ByteBuffer.allocate(4 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        tlv.putShort((short) number("TagNumber")).putShort((short) value.length).put(value);
        properties.put("TLVData", tlv.array());
        return done(ShtrihDevice.OK);
    }

    public byte[] Get_TLVData() {
        Object data = properties.get("TLVData");
        return data instanceof byte[] ? (byte[]) data : new byte[0];
    }

    // Printing

    public int PrintString() { return command(() -> device.print()); }
    public int BeginDocument() { return command(() -> ShtrihDevice.OK); }
    public int EndDocument() { return command(() -> device.print()); }
    public int LoadAndPrint2DBarcode() { return command(() -> string("BarCode").isEmpty() ? ShtrihDevice.BAD_PARAMETERS : device.print()); }
    public int FeedDocument() { return command(() -> device.print()); }
    public int CutCheck() { return command(() -> device.print()); }
    public int ContinuePrint() { return command(() -> device.print()); }

    private byte[] tagValue() {
        Object value = properties.get("TagValue");
        int type = (int) number("TagType");
        if (value == null) {
            return null;
        }
        if (type == TagTypeEnumeration.TT_String.swigValue()) {
            return value.toString().getBytes(Charset.forName("IBM866"));
        }
        if (type == TagTypeEnumeration.TT_ByteArray.swigValue()) {
            return properties.get("BinaryConversion") == TBinaryConversion.BINARY_CONVERSION_HEX
                    ? hexToBytes(value.toString()) : value.toString().getBytes(Charset.forName("IBM866"));
        }
        if (type == TagTypeEnumeration.TT_UnixTime.swigValue() && value instanceof Date) {
            return littleEndian(((Date) value).getTime() / 1000, 4);
        }
        if (type == TagTypeEnumeration.TT_FVLN.swigValue() && value instanceof Number) {
            // First byte: digits after the point; then the value without the point.
            BigDecimal decimal = new BigDecimal(value.toString()).stripTrailingZeros();
            int scale = Math.max(decimal.scale(), 0);
            byte[] digits = littleEndian(decimal.movePointRight(scale).longValue(), 0);
            byte[] fvln = new byte[digits.length + 1];
            fvln[0] = (byte) scale;
            System.arraycopy(digits, 0, fvln, 1, digits.length);
            return fvln;
        }
        if (value instanceof Number) {
            int size = type == TagTypeEnumeration.TT_Byte.swigValue() ? 1
                    : type == TagTypeEnumeration.TT_Uint16.swigValue() ? 2
                    : type == TagTypeEnumeration.TT_Uint32.swigValue() ? 4 : 0;
            return littleEndian(((Number) value).longValue(), size);
        }
        return null;
    }

    /** The value in the given number of bytes, or in as few as it needs when size is 0. */
    private static byte[] littleEndian(long value, int size) {
        int length = size > 0 ? size : Math.max(1, (64 - Long.numberOfLeadingZeros(value) + 7) / 8);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    private static byte[] hexToBytes(String hex) {
        String digits = hex == null ? "" : hex.replaceAll("\\s", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Runs a command on the connected register and records its result code. */
    private int command(IntSupplier action) {
        return done(device == null ? ShtrihDevice.NO_CONNECTION : action.getAsInt());
    }

    private int done(int resultCode) {
        properties.put("ResultCode", resultCode);
        return resultCode;
    }

    private long number(String name) {
        Object value = properties.get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private String string(String name) {
        Object value = properties.get(name);
        return value == null ? "" : value.toString();
    }
}
