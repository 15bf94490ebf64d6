/*
 * Adapts one fr_drv_ngx classic driver object to the ShtrihClassicApi interface, so callers depend
 * on that interface instead of the driver's generated class. Each @Override method is declared by
 * that interface, and each forwards to the single driver instance held in a field: setters pass a
 * value in, and action and getter methods return whatever the driver returns. The class keeps no
 * state beyond that instance and checks neither arguments nor call order. Only the enum-taking
 * setters do work of their own, translating this package's enums into the driver's constants
 * before the call.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

import java.math.BigInteger;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.paykiosk.fr_drv_ngx.classic_interface.classic_interface;

/**
 * Обертка вокруг классического интерфейса драйвера Штрих (fr_drv_ngx).
 */
public class ShtrihClassicApiFrDrvNgx implements ShtrihClassicApi {

    /**
     * Static logger shared by every instance; its only use is in the constructor, which reports
     * the driver version at debug level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ShtrihClassicApiFrDrvNgx.class);

    /**
     * The single driver object behind every method. It is final and set only in the constructor,
     * so whatever the setters configure is held by this object, and all calls made on one wrapper
     * act on the same driver instance.
     */
    private final classic_interface classic_interface_ngx;

    /**
     * Each wrapper creates its own driver object instead of receiving one, so no other
     * implementation can be passed in through this constructor; substitution has to happen at the
     * ShtrihClassicApi level.
     */
    public ShtrihClassicApiFrDrvNgx() {
        classic_interface_ngx = new classic_interface();
        // Logging is switched on before any other driver call. A caller who wants it off has to
        // call Set_LogOn(false) after construction, because nothing here reads a setting.
        classic_interface_ngx.Set_LogOn(true);
        // The version is fetched even when debug output is disabled, because Java evaluates the
        // argument before debug() checks the level; the placeholder only postpones string
        // formatting.
        LOG.debug("ShtrihClassicApiFrDrvNgx() version = {}", classic_interface_ngx.Get_DriverVersion());
    }

    /**
     * Forwards the flag as is, so a later call simply overrides the true set in the constructor.
     */
    @Override
    public void Set_LogOn(boolean value) {
        classic_interface_ngx.Set_LogOn(value);
    }

    /**
     * Returns the driver's int result unchanged. Like every other int-returning method here, the
     * value is neither checked nor turned into an exception, so callers decide what a given code
     * means.
     */
    @Override
    public int Disconnect() {
        return classic_interface_ngx.Disconnect();
    }

    @Override
    public int Get_ECRMode() {
        return classic_interface_ngx.Get_ECRMode();
    }

    /**
     * The long is passed without any range check. The wrapper never validates arguments, so
     * out-of-range values reach the driver as given.
     */
    @Override
    public void Set_Password(long value) {
        classic_interface_ngx.Set_Password(value);
    }

    @Override
    public int FNBeginOpenSession() {
        return classic_interface_ngx.FNBeginOpenSession();
    }

    @Override
    public int OpenSession() {
        return classic_interface_ngx.OpenSession();
    }

    @Override
    public int FNBeginCloseSession() {
        return classic_interface_ngx.FNBeginCloseSession();
    }

    @Override
    public int PrintReportWithCleaning() {
        return classic_interface_ngx.PrintReportWithCleaning();
    }

    @Override
    public int PrintReportWithoutCleaning() {
        return classic_interface_ngx.PrintReportWithoutCleaning();
    }

    /**
     * Takes a raw int with no enum overload, unlike Set_TagType; any number is passed through.
     */
    @Override
    public void Set_CheckType(int value) {
        classic_interface_ngx.Set_CheckType(value);
    }

    @Override
    public int OpenCheck() {
        return classic_interface_ngx.OpenCheck();
    }

    @Override
    public void Set_TagNumber(int value) {
        classic_interface_ngx.Set_TagNumber(value);
    }

    /**
     * Translates each listed ShtrihTagType constant into the driver constant of the same name and
     * passes that constant's swigValue() int, so this overload ends in the same driver call as
     * Set_TagType(int). For example, TT_String becomes TagTypeEnumeration.TT_String.swigValue(). A
     * null argument makes the switch throw NullPointerException before the driver is touched.
     */
    @Override
    public void Set_TagType(ShtrihTagType value) {
        // Arrow cases never fall through, so one driver call is made per matched constant. A
        // constant with no case here matches nothing, and the call returns without changing the
        // driver.
        switch (value) {
            case TT_Byte -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_Byte.swigValue());
            }
            case TT_Uint16 -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_Uint16.swigValue());
            }
            case TT_Uint32 -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_Uint32.swigValue());
            }
            case TT_VLN -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_VLN.swigValue());
            }
            case TT_FVLN -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_FVLN.swigValue());
            }
            case TT_BitMask -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_BitMask.swigValue());
            }
            case TT_UnixTime -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_UnixTime.swigValue());
            }
            case TT_String -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_String.swigValue());
            }
            case TT_STLV -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_STLV.swigValue());
            }
            case TT_ByteArray -> {
                classic_interface_ngx.Set_TagType(classic_interface.TagTypeEnumeration.TT_ByteArray.swigValue());
            }
        }
    }

    /**
     * Raw-number route to the same driver setter, with no mapping or validation; it lets callers
     * use tag type codes that the enum overload does not list.
     */
    @Override
    public void Set_TagType(int value) {
        classic_interface_ngx.Set_TagType(value);
    }

    @Override
    public void Set_TagValueStr(String value) {
        classic_interface_ngx.Set_TagValueStr(value);
    }

    @Override
    public int FNSendTag() {
        return classic_interface_ngx.FNSendTag();
    }

    @Override
    public void Set_TableNumber(int value) {
        classic_interface_ngx.Set_TableNumber(value);
    }

    @Override
    public void Set_RowNumber(int value) {
        classic_interface_ngx.Set_RowNumber(value);
    }

    @Override
    public void Set_FieldNumber(int value) {
        classic_interface_ngx.Set_FieldNumber(value);
    }

    @Override
    public void Set_ValueOfFieldString(String value) {
        classic_interface_ngx.Set_ValueOfFieldString(value);
    }

    @Override
    public int WriteTable() {
        return classic_interface_ngx.WriteTable();
    }

    /**
     * Unlike Set_TagType, the driver setter here takes its own enum type, so the matching
     * TBinaryConversion constant object is passed instead of a swigValue() int. NONE and HEX each
     * map to the constant of the same name, and null throws NullPointerException from the switch.
     */
    @Override
    public void Set_BinaryConversion(ShtrihBinaryConversion value) {
        switch (value) {
            case BINARY_CONVERSION_NONE -> {
                classic_interface_ngx.Set_BinaryConversion(classic_interface.TBinaryConversion.BINARY_CONVERSION_NONE);
            }
            case BINARY_CONVERSION_HEX -> {
                classic_interface_ngx.Set_BinaryConversion(classic_interface.TBinaryConversion.BINARY_CONVERSION_HEX);
            }
        }
    }

    /**
     * The string goes to the driver unchanged; no hex or other encoding is applied in this class.
     */
    @Override
    public void Set_TagValueBin(String value) {
        classic_interface_ngx.Set_TagValueBin(value);
    }

    @Override
    public void Set_BarCode(String value) {
        classic_interface_ngx.Set_BarCode(value);
    }

    @Override
    public int FNSendItemBarcode() {
        return classic_interface_ngx.FNSendItemBarcode();
    }

    /**
     * Set_Summ1 through Set_Summ16 all pass the long amount unchanged. No scaling or rounding
     * happens here, so the unit the caller uses is the unit the driver receives.
     */
    @Override
    public void Set_Summ1(long value) {
        classic_interface_ngx.Set_Summ1(value);
    }

    @Override
    public void Set_Summ2(long value) {
        classic_interface_ngx.Set_Summ2(value);
    }

    @Override
    public void Set_Summ3(long value) {
        classic_interface_ngx.Set_Summ3(value);
    }

    @Override
    public void Set_Summ4(long value) {
        classic_interface_ngx.Set_Summ4(value);
    }

    @Override
    public void Set_Summ5(long value) {
        classic_interface_ngx.Set_Summ5(value);
    }

    @Override
    public void Set_Summ6(long value) {
        classic_interface_ngx.Set_Summ6(value);
    }

    @Override
    public void Set_Summ7(long value) {
        classic_interface_ngx.Set_Summ7(value);
    }

    @Override
    public void Set_Summ8(long value) {
        classic_interface_ngx.Set_Summ8(value);
    }

    @Override
    public void Set_Summ9(long value) {
        classic_interface_ngx.Set_Summ9(value);
    }

    @Override
    public void Set_Summ10(long value) {
        classic_interface_ngx.Set_Summ10(value);
    }

    @Override
    public void Set_Summ11(long value) {
        classic_interface_ngx.Set_Summ11(value);
    }

    @Override
    public void Set_Summ12(long value) {
        classic_interface_ngx.Set_Summ12(value);
    }

    @Override
    public void Set_Summ13(long value) {
        classic_interface_ngx.Set_Summ13(value);
    }

    @Override
    public void Set_Summ14(long value) {
        classic_interface_ngx.Set_Summ14(value);
    }

    @Override
    public void Set_Summ15(long value) {
        classic_interface_ngx.Set_Summ15(value);
    }

    @Override
    public void Set_Summ16(long value) {
        classic_interface_ngx.Set_Summ16(value);
    }

    /**
     * The six TaxValue setters follow the same rule as the Summ setters: the long is forwarded
     * untouched.
     */
    @Override
    public void Set_TaxValue1(long value) {
        classic_interface_ngx.Set_TaxValue1(value);
    }

    @Override
    public void Set_TaxValue2(long value) {
        classic_interface_ngx.Set_TaxValue2(value);
    }

    @Override
    public void Set_TaxValue3(long value) {
        classic_interface_ngx.Set_TaxValue3(value);
    }

    @Override
    public void Set_TaxValue4(long value) {
        classic_interface_ngx.Set_TaxValue4(value);
    }

    @Override
    public void Set_TaxValue5(long value) {
        classic_interface_ngx.Set_TaxValue5(value);
    }

    @Override
    public void Set_TaxValue6(long value) {
        classic_interface_ngx.Set_TaxValue6(value);
    }

    /**
     * The text is passed as is; the wrapper neither trims nor splits it.
     */
    @Override
    public void Set_StringForPrinting(String value) {
        classic_interface_ngx.Set_StringForPrinting(value);
    }

    @Override
    public void Set_TaxType(int value) {
        classic_interface_ngx.Set_TaxType(value);
    }

    @Override
    public int FNCloseCheckEx() {
        return classic_interface_ngx.FNCloseCheckEx();
    }

    @Override
    public int CancelCheck() {
        return classic_interface_ngx.CancelCheck();
    }

    /**
     * There are two ways to give TLV data: this one takes a hex string and Set_TLVData takes raw
     * bytes. Both forward without conversion in this class.
     */
    @Override
    public void Set_TLVDataHex(String value) {
        classic_interface_ngx.Set_TLVDataHex(value);
    }

    /**
     * The array reference is handed straight to the driver; this class makes no copy of it.
     */
    @Override
    public void Set_TLVData(byte[] value) {
        classic_interface_ngx.Set_TLVData(value);
    }

    @Override
    public void Set_ItemStatus(int value) {
        classic_interface_ngx.Set_ItemStatus(value);
    }

    @Override
    public void Set_CheckItemMode(int value) {
        classic_interface_ngx.Set_CheckItemMode(value);
    }

    @Override
    public int FNCheckItemBarcode() {
        return classic_interface_ngx.FNCheckItemBarcode();
    }

    @Override
    public int Get_CheckItemLocalResult() {
        return classic_interface_ngx.Get_CheckItemLocalResult();
    }

    @Override
    public int Get_CheckItemLocalError() {
        return classic_interface_ngx.Get_CheckItemLocalError();
    }

    @Override
    public int Get_MarkingType2() {
        return classic_interface_ngx.Get_MarkingType2();
    }

    @Override
    public int Get_KMServerErrorCode() {
        return classic_interface_ngx.Get_KMServerErrorCode();
    }

    @Override
    public int Get_KMServerCheckingStatus() {
        return classic_interface_ngx.Get_KMServerCheckingStatus();
    }

    /**
     * Declared void in ShtrihClassicApi, so no result code from this call reaches the wrapper's
     * caller.
     */
    @Override
    public void FNAcceptMakringCode() {
        classic_interface_ngx.FNAcceptMakringCode();
    }

    /**
     * The BigInteger is passed straight through; no narrowing to int or long happens here.
     */
    @Override
    public void Set_TagValueInt(BigInteger value) {
        classic_interface_ngx.Set_TagValueInt(value);
    }

    @Override
    public int GetTagAsTLV() {
        return classic_interface_ngx.GetTagAsTLV();
    }

    /**
     * Returns the array obtained from the driver without copying it in this class.
     */
    @Override
    public byte[] Get_TLVData() {
        return classic_interface_ngx.Get_TLVData();
    }

    /**
     * The double is forwarded as is; no rounding happens in this class.
     */
    @Override
    public void Set_TagValueFVLN(double value) {
        classic_interface_ngx.Set_TagValueFVLN(value);
    }

    @Override
    public void Set_TagValueDateTime(Date value) {
        classic_interface_ngx.Set_TagValueDateTime(value);
    }

    /**
     * Quantity is a double and reaches the driver without rounding here, unlike the long-valued
     * price and amounts.
     */
    @Override
    public void Set_Quantity(double value) {
        classic_interface_ngx.Set_Quantity(value);
    }

    /**
     * Price is a long, like the Summ and TaxValue setters, and is forwarded unchanged.
     */
    @Override
    public void Set_Price(long value) {
        classic_interface_ngx.Set_Price(value);
    }

    /**
     * Boolean enable flags are forwarded unchanged; this class does not tie them to the Summ1 or
     * TaxValue1 values.
     */
    @Override
    public void Set_Summ1Enabled(boolean value) {
        classic_interface_ngx.Set_Summ1Enabled(value);
    }

    @Override
    public void Set_TaxValue1Enabled(boolean value) {
        classic_interface_ngx.Set_TaxValue1Enabled(value);
    }

    @Override
    public void Set_Tax1(int value) {
        classic_interface_ngx.Set_Tax1(value);
    }

    @Override
    public void Set_PaymentTypeSign(int value) {
        classic_interface_ngx.Set_PaymentTypeSign(value);
    }

    @Override
    public void Set_PaymentItemSign(int value) {
        classic_interface_ngx.Set_PaymentItemSign(value);
    }

    @Override
    public void Set_Department(int value) {
        classic_interface_ngx.Set_Department(value);
    }

    @Override
    public void Set_DivisionalQuantity(boolean value) {
        classic_interface_ngx.Set_DivisionalQuantity(value);
    }

    @Override
    public void Set_MeasureUnit(int value) {
        classic_interface_ngx.Set_MeasureUnit(value);
    }

    @Override
    public int FNOperation() {
        return classic_interface_ngx.FNOperation();
    }

    @Override
    public void Set_CarryStrings(boolean value) {
        classic_interface_ngx.Set_CarryStrings(value);
    }

    @Override
    public void Set_CustomerEmail(String value) {
        classic_interface_ngx.Set_CustomerEmail(value);
    }

    @Override
    public int FNSendCustomerEmail() {
        return classic_interface_ngx.FNSendCustomerEmail();
    }

    @Override
    public int CashIncome() {
        return classic_interface_ngx.CashIncome();
    }

    @Override
    public int CashOutcome() {
        return classic_interface_ngx.CashOutcome();
    }

    @Override
    public int PrintString() {
        return classic_interface_ngx.PrintString();
    }

    /**
     * Only DPE_FsTableNumber has a case, and it is passed to the driver as its swigValue() int.
     * Any other ShtrihDeviceProperties constant matches nothing and leaves the driver untouched,
     * and null throws NullPointerException. The int overload below reaches the same setter with
     * any number.
     */
    @Override
    public void Set_ModelParamNumber(ShtrihDeviceProperties value) {
        switch (value) {
            case DPE_FsTableNumber -> {
                classic_interface_ngx.Set_ModelParamNumber(classic_interface.DevicePropertiesEnumeration.DPE_FsTableNumber.swigValue());
            }
        }
    }

    /**
     * Raw-number overload with no mapping, usable for parameters that the enum overload does not
     * map.
     */
    @Override
    public void Set_ModelParamNumber(int value) {
        classic_interface_ngx.Set_ModelParamNumber(value);
    }

    @Override
    public int ReadModelParamValue() {
        return classic_interface_ngx.ReadModelParamValue();
    }

    /**
     * Declared void, so BeginDocument and EndDocument give the caller no result code through this
     * wrapper.
     */
    @Override
    public void BeginDocument() {
        classic_interface_ngx.BeginDocument();
    }

    @Override
    public void EndDocument() {
        classic_interface_ngx.EndDocument();
    }

    @Override
    public int ReadTable() {
        return classic_interface_ngx.ReadTable();
    }

    @Override
    public void Set_BarcodeType(int value) {
        classic_interface_ngx.Set_BarcodeType(value);
    }

    @Override
    public void Set_BarcodeStartBlockNumber(int value) {
        classic_interface_ngx.Set_BarcodeStartBlockNumber(value);
    }

    @Override
    public void Set_BarcodeParameter1(int value) {
        classic_interface_ngx.Set_BarcodeParameter1(value);
    }

    @Override
    public void Set_BarcodeParameter2(int value) {
        classic_interface_ngx.Set_BarcodeParameter2(value);
    }

    @Override
    public void Set_BarcodeParameter3(int value) {
        classic_interface_ngx.Set_BarcodeParameter3(value);
    }

    @Override
    public void Set_BarcodeParameter4(int value) {
        classic_interface_ngx.Set_BarcodeParameter4(value);
    }

    @Override
    public void Set_BarcodeParameter5(int value) {
        classic_interface_ngx.Set_BarcodeParameter5(value);
    }

    /**
     * Maps each of the three alignment constants to the TBarcodeAlignment object of the same name,
     * passing the object itself instead of an int. Null throws NullPointerException from the
     * switch.
     */
    @Override
    public void Set_BarcodeAlignment(ShtrihBarcodeAlignment value) {
        switch (value) {
            case baCenter -> {
                classic_interface_ngx.Set_BarcodeAlignment(classic_interface.TBarcodeAlignment.baCenter);
            }
            case baLeft -> {
                classic_interface_ngx.Set_BarcodeAlignment(classic_interface.TBarcodeAlignment.baLeft);
            }
            case baRight -> {
                classic_interface_ngx.Set_BarcodeAlignment(classic_interface.TBarcodeAlignment.baRight);
            }
        }
    }

    @Override
    public int LoadAndPrint2DBarcode() {
        return classic_interface_ngx.LoadAndPrint2DBarcode();
    }

    @Override
    public void Set_StringQuantity(int value) {
        classic_interface_ngx.Set_StringQuantity(value);
    }

    @Override
    public void Set_UseSlipDocument(boolean value) {
        classic_interface_ngx.Set_UseSlipDocument(value);
    }

    @Override
    public void Set_UseReceiptRibbon(boolean value) {
        classic_interface_ngx.Set_UseReceiptRibbon(value);
    }

    @Override
    public void Set_UseJournalRibbon(boolean value) {
        classic_interface_ngx.Set_UseJournalRibbon(value);
    }

    @Override
    public int FeedDocument() {
        return classic_interface_ngx.FeedDocument();
    }

    @Override
    public int Get_ECRAdvancedMode() {
        return classic_interface_ngx.Get_ECRAdvancedMode();
    }

    @Override
    public void Set_CutType(boolean value) {
        classic_interface_ngx.Set_CutType(value);
    }

    @Override
    public void Set_FeedAfterCut(boolean value) {
        classic_interface_ngx.Set_FeedAfterCut(value);
    }

    @Override
    public int CutCheck() {
        return classic_interface_ngx.CutCheck();
    }

    /**
     * This getter and Get_ValueOfFieldString only return what the driver holds; no table read is
     * triggered here.
     */
    @Override
    public int Get_ValueOfFieldInteger() {
        return classic_interface_ngx.Get_ValueOfFieldInteger();
    }

    @Override
    public String Get_ValueOfFieldString() {
        return classic_interface_ngx.Get_ValueOfFieldString();
    }

    @Override
    public int Get_ECRModeStatus() {
        return classic_interface_ngx.Get_ECRModeStatus();
    }

    @Override
    public int Get_ECRBuild() {
        return classic_interface_ngx.Get_ECRBuild();
    }

    @Override
    public int FNGetInfoExchangeStatus() {
        return classic_interface_ngx.FNGetInfoExchangeStatus();
    }

    @Override
    public int Get_MessageCount() {
        return classic_interface_ngx.Get_MessageCount();
    }

    @Override
    public void Set_RegisterNumber(int value) {
        classic_interface_ngx.Set_RegisterNumber(value);
    }

    @Override
    public int GetCashReg() {
        return classic_interface_ngx.GetCashReg();
    }

    /**
     * Returns a long, wider than the int used by most other getters in this class.
     */
    @Override
    public long Get_ContentsOfCashRegister() {
        return classic_interface_ngx.Get_ContentsOfCashRegister();
    }

    @Override
    public int GetECRStatus() {
        return classic_interface_ngx.GetECRStatus();
    }

    @Override
    public int Get_SessionNumber() {
        return classic_interface_ngx.Get_SessionNumber();
    }

    /**
     * Get_Time and Get_Date both return java.util.Date objects from the driver unchanged.
     */
    @Override
    public Date Get_Time() {
        return classic_interface_ngx.Get_Time();
    }

    @Override
    public int ContinuePrint() {
        return classic_interface_ngx.ContinuePrint();
    }

    @Override
    public String Get_ResultCodeDescription() {
        return classic_interface_ngx.Get_ResultCodeDescription();
    }

    @Override
    public String Get_INN() {
        return classic_interface_ngx.Get_INN();
    }

    @Override
    public int Get_ModelParamValue() {
        return classic_interface_ngx.Get_ModelParamValue();
    }

    @Override
    public int FNGetSerial() {
        return classic_interface_ngx.FNGetSerial();
    }

    @Override
    public int FNGetExpirationTime() {
        return classic_interface_ngx.FNGetExpirationTime();
    }

    @Override
    public Date Get_Date() {
        return classic_interface_ngx.Get_Date();
    }

    @Override
    public int FNBeginCorrectionReceipt() {
        return classic_interface_ngx.FNBeginCorrectionReceipt();
    }

    @Override
    public void Set_CorrectionType(int value) {
        classic_interface_ngx.Set_CorrectionType(value);
    }

    @Override
    public void Set_CalculationSign(int value) {
        classic_interface_ngx.Set_CalculationSign(value);
    }

    @Override
    public int FNBuildCorrectionReceipt2() {
        return classic_interface_ngx.FNBuildCorrectionReceipt2();
    }

    @Override
    public void Set_ValueOfFieldInteger(int value) {
        classic_interface_ngx.Set_ValueOfFieldInteger(value);
    }

    @Override
    public long Get_DocumentNumber() {
        return classic_interface_ngx.Get_DocumentNumber();
    }

    @Override
    public int FNAddTag() {
        return classic_interface_ngx.FNAddTag();
    }

    /**
     * Covers all seven ShtrihConnectionType constants, each mapped to the TConnectionType object
     * of the same name; for example, Tcp becomes TConnectionType.Tcp. A null argument throws
     * NullPointerException, and a constant added to the enum without a case here would make the
     * call do nothing.
     */
    @Override
    public void Set_ConnectionType(ShtrihConnectionType value) {
        switch (value) {
            case Local -> {
                classic_interface_ngx.Set_ConnectionType(classic_interface.TConnectionType.Local);
            }
            case ServerTcp -> {
                classic_interface_ngx.Set_ConnectionType(classic_interface.TConnectionType.ServerTcp);
            }
            case ServerDCOM -> {
                classic_interface_ngx.Set_ConnectionType(classic_interface.TConnectionType.ServerDCOM);
            }
            case ESCAPE -> {
                classic_interface_ngx.Set_ConnectionType(classic_interface.TConnectionType.ESCAPE);
            }
            case NotUsed -> {
                classic_interface_ngx.Set_ConnectionType(classic_interface.TConnectionType.NotUsed);
            }
            case Emulator -> {
                classic_interface_ngx.Set_ConnectionType(classic_interface.TConnectionType.Emulator);
            }
            case Tcp -> {
                classic_interface_ngx.Set_ConnectionType(classic_interface.TConnectionType.Tcp);
            }
        }
    }

    @Override
    public int FindDevice() {
        return classic_interface_ngx.FindDevice();
    }

    @Override
    public void Set_ProtocolType(int value) {
        classic_interface_ngx.Set_ProtocolType(value);
    }

    /**
     * Timeout, port number, baud rate and protocol values are plain ints with no unit conversion
     * or checks in this class.
     */
    @Override
    public void Set_Timeout(int value) {
        classic_interface_ngx.Set_Timeout(value);
    }

    /**
     * Makes exactly one driver call and returns its result; the wrapper neither retries nor
     * reapplies earlier settings.
     */
    @Override
    public int Connect() {
        return classic_interface_ngx.Connect();
    }

    @Override
    public int Get_ComNumber() {
        return classic_interface_ngx.Get_ComNumber();
    }

    @Override
    public void Set_ComNumber(int value) {
        classic_interface_ngx.Set_ComNumber(value);
    }

    @Override
    public int Get_UModel() {
        return classic_interface_ngx.Get_UModel();
    }

    @Override
    public String Get_UDescription() {
        return classic_interface_ngx.Get_UDescription();
    }

    @Override
    public int Get_BaudRate() {
        return classic_interface_ngx.Get_BaudRate();
    }

    @Override
    public void Set_BaudRate(int value) {
        classic_interface_ngx.Set_BaudRate(value);
    }

    /**
     * Declared void; like the other void actions, any driver outcome is not passed back.
     */
    @Override
    public void Beep() {
        classic_interface_ngx.Beep();
    }

    @Override
    public int FNSendTagOperation() {
        return classic_interface_ngx.FNSendTagOperation();
    }

    @Override
    public String Get_SerialNumber() {
        return classic_interface_ngx.Get_SerialNumber();
    }

    /**
     * FNBeginSTLVTag and FNSendSTLVTag are void here, so of the three STLV methods only
     * FNSendSTLVTagOperation returns a result code.
     */
    @Override
    public void FNBeginSTLVTag() {
        classic_interface_ngx.FNBeginSTLVTag();
    }

    @Override
    public void FNSendSTLVTag() {
        classic_interface_ngx.FNSendSTLVTag();
    }

    @Override
    public int FNSendSTLVTagOperation() {
        return classic_interface_ngx.FNSendSTLVTagOperation();
    }

    /**
     * Numerator and denominator are BigInteger values forwarded without reduction or range checks.
     */
    @Override
    public void Set_Numerator(BigInteger value) {
        classic_interface_ngx.Set_Numerator(value);
    }

    @Override
    public void Set_Denominator(BigInteger value) {
        classic_interface_ngx.Set_Denominator(value);
    }

    @Override
    public void Set_AutoEoD(boolean value) {
        classic_interface_ngx.Set_AutoEoD(value);
    }

    /**
     * The URI string is passed unchanged; nothing here parses it or checks it against the
     * connection type.
     */
    @Override
    public void Set_ConnectionURI(String value) {
        classic_interface_ngx.Set_ConnectionURI(value);
    }

}
