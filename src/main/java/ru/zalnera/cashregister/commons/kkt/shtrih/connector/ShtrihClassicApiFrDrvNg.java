/*
 * Adapts the ShtrihClassicApi interface onto one fr_drv_ng classic_interface driver object,
 * forwarding each call to the driver method of the same name. Most methods pass their argument or
 * result through unchanged. Integer status codes from the driver reach the caller as they are, and
 * nothing here checks them or throws on them. Methods that take one of the project's enums (tag
 * type, binary conversion, barcode alignment, connection type, model parameter number) first
 * translate each listed constant into the driver's matching constant. Every setter and every
 * action method goes to the same driver instance, so a caller can set values and then invoke an
 * operation on that one object, in whatever order the caller chooses.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

import java.math.BigInteger;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.talrevo.fr_drv_ng.classic_interface.classic_interface;

/**
 * Implementation of {@link ShtrihClassicApi} that delegates to the fr_drv_ng {@code classic_interface} driver.
 */
public class ShtrihClassicApiFrDrvNg implements ShtrihClassicApi
{
	/**
	 * Shared by all instances and used only in the constructor, to report the driver version at
	 * debug level.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ShtrihClassicApiFrDrvNg.class);

	/**
	 * The one driver object each wrapper owns. It is created by this field initializer before the
	 * constructor body runs, and because it is final it is never replaced, so every forwarded call
	 * in the class lands on the same instance.
	 */
	private final classic_interface classic_interface_ng = new classic_interface();

	/**
	 * Turns driver call logging on for every new wrapper, whatever the caller wants later;
	 * Set_LogOn can switch it off afterwards through the same driver instance.
	 */
	public ShtrihClassicApiFrDrvNg()
	{
		// Установка флага логирования вызовов.
		classic_interface_ng.Set_LogOn(true);

		// Get_DriverVersion() is evaluated before LOG.debug is entered, so the driver is queried
		// on each construction even when debug output is disabled; only the formatting of the
		// message is skipped.
		LOG.debug("ShtrihClassicApiFrDrvNg() version = {}", classic_interface_ng.Get_DriverVersion());
	}

	/**
	 * Forwards the flag as given, which is how a caller can undo the logging the constructor
	 * enabled.
	 */
	@Override
	public void Set_LogOn(boolean value)
	{
		classic_interface_ng.Set_LogOn(value);
	}

	/**
	 * Like the other int-returning actions in this class, the driver's result is returned
	 * unchanged, with no check or exception, so interpreting a nonzero code is left to the caller.
	 */
	@Override
	public int Disconnect()
	{
		return classic_interface_ng.Disconnect();
	}

	@Override
	public int Get_ECRMode()
	{
		return classic_interface_ng.Get_ECRMode();
	}

	@Override
	public void Set_Password(long Value)
	{
		classic_interface_ng.Set_Password(Value);
	}

	@Override
	public int FNBeginOpenSession()
	{
		return classic_interface_ng.FNBeginOpenSession();
	}

	@Override
	public int OpenSession()
	{
		return classic_interface_ng.OpenSession();
	}

	@Override
	public int FNBeginCloseSession()
	{
		return classic_interface_ng.FNBeginCloseSession();
	}

	@Override
	public int PrintReportWithCleaning()
	{
		return classic_interface_ng.PrintReportWithCleaning();
	}

	@Override
	public int PrintReportWithoutCleaning()
	{
		return classic_interface_ng.PrintReportWithoutCleaning();
	}

	@Override
	public void Set_CheckType(int Value)
	{
		classic_interface_ng.Set_CheckType(Value);
	}

	@Override
	public int OpenCheck()
	{
		return classic_interface_ng.OpenCheck();
	}

	@Override
	public void Set_TagNumber(int Value)
	{
		classic_interface_ng.Set_TagNumber(Value);
	}

	/**
	 * Translates the project's tag type enum into the driver's numeric code. Each case takes the
	 * matching TagTypeEnumeration constant, calls swigValue() to get its int, and hands that int
	 * to the same driver setter the int overload below uses. For example, TT_String leads to
	 * Set_TagType(TagTypeEnumeration.TT_String.swigValue()).
	 */
	@Override
	public void Set_TagType(ShtrihTagType Value)
	{
		// The switch has no default. A null Value makes the switch throw NullPointerException
		// before any driver call, and a constant without a case here leaves the driver's tag type
		// as it was.
		switch (Value)
		{
			case TT_Byte:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_Byte.swigValue());
				break;
			case TT_Uint16:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_Uint16.swigValue());
				break;
			case TT_Uint32:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_Uint32.swigValue());
				break;
			case TT_VLN:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_VLN.swigValue());
				break;
			case TT_FVLN:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_FVLN.swigValue());
				break;
			case TT_BitMask:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_BitMask.swigValue());
				break;
			case TT_UnixTime:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_UnixTime.swigValue());
				break;
			case TT_String:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_String.swigValue());
				break;
			case TT_STLV:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_STLV.swigValue());
				break;
			case TT_ByteArray:
				classic_interface_ng.Set_TagType(classic_interface.TagTypeEnumeration.TT_ByteArray.swigValue());
				break;
		}
	}

	/**
	 * Passes a raw driver code straight through for callers that already hold the numeric tag
	 * type; nothing here checks that it matches a TagTypeEnumeration value.
	 */
	@Override
	public void Set_TagType(int Value)
	{
		classic_interface_ng.Set_TagType(Value);
	}

	@Override
	public void Set_TagValueStr(String Value)
	{
		classic_interface_ng.Set_TagValueStr(Value);
	}

	@Override
	public int FNSendTag()
	{
		return classic_interface_ng.FNSendTag();
	}

	/**
	 * Table, row, field and field-value setters all go to the shared driver instance that
	 * WriteTable and ReadTable are also called on.
	 */
	@Override
	public void Set_TableNumber(int Value)
	{
		classic_interface_ng.Set_TableNumber(Value);
	}

	@Override
	public void Set_RowNumber(int Value)
	{
		classic_interface_ng.Set_RowNumber(Value);
	}

	@Override
	public void Set_FieldNumber(int Value)
	{
		classic_interface_ng.Set_FieldNumber(Value);
	}

	@Override
	public void Set_ValueOfFieldString(String Value)
	{
		classic_interface_ng.Set_ValueOfFieldString(Value);
	}

	@Override
	public int WriteTable()
	{
		return classic_interface_ng.WriteTable();
	}

	/**
	 * Unlike Set_TagType, this passes the driver's TBinaryConversion constant itself rather than
	 * an int taken from swigValue().
	 */
	@Override
	public void Set_BinaryConversion(ShtrihBinaryConversion Value)
	{
		// Only two cases. As with the other enum switches here, null throws NullPointerException
		// and an unlisted constant makes no driver call.
		switch (Value)
		{
			case BINARY_CONVERSION_NONE:
				classic_interface_ng.Set_BinaryConversion(classic_interface.TBinaryConversion.BINARY_CONVERSION_NONE);
				break;
			case BINARY_CONVERSION_HEX:
				classic_interface_ng.Set_BinaryConversion(classic_interface.TBinaryConversion.BINARY_CONVERSION_HEX);
				break;
		}
	}

	@Override
	public void Set_TagValueBin(String Value)
	{
		classic_interface_ng.Set_TagValueBin(Value);
	}

	@Override
	public void Set_BarCode(String Value)
	{
		classic_interface_ng.Set_BarCode(Value);
	}

	@Override
	public int FNSendItemBarcode()
	{
		return classic_interface_ng.FNSendItemBarcode();
	}

	/**
	 * Set_Summ1 through Set_Summ16 each forward a long to the driver setter with the same number.
	 * No scaling or range check is done here, so the value must already be in the units the driver
	 * expects.
	 */
	@Override
	public void Set_Summ1(long Value)
	{
		classic_interface_ng.Set_Summ1(Value);
	}

	@Override
	public void Set_Summ2(long Value)
	{
		classic_interface_ng.Set_Summ2(Value);
	}

	@Override
	public void Set_Summ3(long Value)
	{
		classic_interface_ng.Set_Summ3(Value);
	}

	@Override
	public void Set_Summ4(long Value)
	{
		classic_interface_ng.Set_Summ4(Value);
	}

	@Override
	public void Set_Summ5(long Value)
	{
		classic_interface_ng.Set_Summ5(Value);
	}

	@Override
	public void Set_Summ6(long Value)
	{
		classic_interface_ng.Set_Summ6(Value);
	}

	@Override
	public void Set_Summ7(long Value)
	{
		classic_interface_ng.Set_Summ7(Value);
	}

	@Override
	public void Set_Summ8(long Value)
	{
		classic_interface_ng.Set_Summ8(Value);
	}

	@Override
	public void Set_Summ9(long Value)
	{
		classic_interface_ng.Set_Summ9(Value);
	}

	@Override
	public void Set_Summ10(long Value)
	{
		classic_interface_ng.Set_Summ10(Value);
	}

	@Override
	public void Set_Summ11(long Value)
	{
		classic_interface_ng.Set_Summ11(Value);
	}

	@Override
	public void Set_Summ12(long Value)
	{
		classic_interface_ng.Set_Summ12(Value);
	}

	@Override
	public void Set_Summ13(long Value)
	{
		classic_interface_ng.Set_Summ13(Value);
	}

	@Override
	public void Set_Summ14(long Value)
	{
		classic_interface_ng.Set_Summ14(Value);
	}

	@Override
	public void Set_Summ15(long Value)
	{
		classic_interface_ng.Set_Summ15(Value);
	}

	@Override
	public void Set_Summ16(long Value)
	{
		classic_interface_ng.Set_Summ16(Value);
	}

	/**
	 * Set_TaxValue1 through Set_TaxValue6 follow the same pattern as the Summ setters: a long goes
	 * to the numbered driver setter with no conversion.
	 */
	@Override
	public void Set_TaxValue1(long Value)
	{
		classic_interface_ng.Set_TaxValue1(Value);
	}

	@Override
	public void Set_TaxValue2(long Value)
	{
		classic_interface_ng.Set_TaxValue2(Value);
	}

	@Override
	public void Set_TaxValue3(long Value)
	{
		classic_interface_ng.Set_TaxValue3(Value);
	}

	@Override
	public void Set_TaxValue4(long Value)
	{
		classic_interface_ng.Set_TaxValue4(Value);
	}

	@Override
	public void Set_TaxValue5(long Value)
	{
		classic_interface_ng.Set_TaxValue5(Value);
	}

	@Override
	public void Set_TaxValue6(long Value)
	{
		classic_interface_ng.Set_TaxValue6(Value);
	}

	@Override
	public void Set_StringForPrinting(String value)
	{
		classic_interface_ng.Set_StringForPrinting(value);
	}
	@Override
	public void Set_TaxType(int Value)
	{
		classic_interface_ng.Set_TaxType(Value);
	}

	@Override
	public int FNCloseCheckEx()
	{
		return classic_interface_ng.FNCloseCheckEx();
	}

	@Override
	public int CancelCheck()
	{
		return classic_interface_ng.CancelCheck();
	}

	@Override
	public void Set_TLVDataHex(String Value)
	{
		classic_interface_ng.Set_TLVDataHex(Value);
	}

	/**
	 * No copy of Value is made here; the array reference goes to the driver as given.
	 */
	@Override
	public void Set_TLVData(byte[] Value)
	{
		classic_interface_ng.Set_TLVData(Value);
	}

	@Override
	public void Set_ItemStatus(int Value)
	{
		classic_interface_ng.Set_ItemStatus(Value);
	}

	@Override
	public void Set_CheckItemMode(int Value)
	{
		classic_interface_ng.Set_CheckItemMode(Value);
	}

	@Override
	public int FNCheckItemBarcode()
	{
		return classic_interface_ng.FNCheckItemBarcode();
	}

	@Override
	public int Get_CheckItemLocalResult()
	{
		return classic_interface_ng.Get_CheckItemLocalResult();
	}

	@Override
	public int Get_CheckItemLocalError()
	{
		return classic_interface_ng.Get_CheckItemLocalError();
	}

	@Override
	public int Get_MarkingType2()
	{
		return classic_interface_ng.Get_MarkingType2();
	}

	@Override
	public int Get_KMServerErrorCode()
	{
		return classic_interface_ng.Get_KMServerErrorCode();
	}

	@Override
	public int Get_KMServerCheckingStatus()
	{
		return classic_interface_ng.Get_KMServerCheckingStatus();
	}

	/**
	 * Declared void, so this wrapper reports no status for the call; the method name is used
	 * exactly as the interface and the driver declare it.
	 */
	@Override
	public void FNAcceptMakringCode()
	{
		classic_interface_ng.FNAcceptMakringCode();
	}

	/**
	 * The BigInteger is forwarded as the same object, with no narrowing or null check in this
	 * class.
	 */
	@Override
	public void Set_TagValueInt(BigInteger Value)
	{
		classic_interface_ng.Set_TagValueInt(Value);
	}

	@Override
	public int GetTagAsTLV()
	{
		return classic_interface_ng.GetTagAsTLV();
	}

	/**
	 * Returns the array the driver call produces without copying it here.
	 */
	@Override
	public byte[] Get_TLVData()
	{
		return classic_interface_ng.Get_TLVData();
	}

	/**
	 * A double is forwarded unchanged, so its value carries ordinary binary floating-point
	 * rounding; 0.1, for instance, is not exact as a double.
	 */
	@Override
	public void Set_TagValueFVLN(double Value)
	{
		classic_interface_ng.Set_TagValueFVLN(Value);
	}

	/**
	 * The Date object is handed over as given, with no time zone conversion done in this class.
	 */
	@Override
	public void Set_TagValueDateTime(Date Value)
	{
		classic_interface_ng.Set_TagValueDateTime(Value);
	}

	/**
	 * Quantity is a double passed straight through, so fractional amounts such as 0.1 reach the
	 * driver with the usual double rounding and no rounding step here.
	 */
	@Override
	public void Set_Quantity(double Value)
	{
		classic_interface_ng.Set_Quantity(Value);
	}

	@Override
	public void Set_Price(long Value)
	{
		classic_interface_ng.Set_Price(Value);
	}

	@Override
	public void Set_Summ1Enabled(boolean Value)
	{
		classic_interface_ng.Set_Summ1Enabled(Value);
	}

	@Override
	public void Set_TaxValue1Enabled(boolean Value)
	{
		classic_interface_ng.Set_TaxValue1Enabled(Value);
	}

	@Override
	public void Set_Tax1(int Value)
	{
		classic_interface_ng.Set_Tax1(Value);
	}

	@Override
	public void Set_PaymentTypeSign(int Value)
	{
		classic_interface_ng.Set_PaymentTypeSign(Value);
	}

	@Override
	public void Set_PaymentItemSign(int Value)
	{
		classic_interface_ng.Set_PaymentItemSign(Value);
	}

	@Override
	public void Set_Department(int Value)
	{
		classic_interface_ng.Set_Department(Value);
	}

	@Override
	public void Set_DivisionalQuantity(boolean Value)
	{
		classic_interface_ng.Set_DivisionalQuantity(Value);
	}

	@Override
	public void Set_MeasureUnit(int Value)
	{
		classic_interface_ng.Set_MeasureUnit(Value);
	}

	@Override
	public int FNOperation()
	{
		return classic_interface_ng.FNOperation();
	}

	@Override
	public void Set_CarryStrings(boolean Value)
	{
		classic_interface_ng.Set_CarryStrings(Value);
	}

	@Override
	public void Set_CustomerEmail(String Value)
	{
		classic_interface_ng.Set_CustomerEmail(Value);
	}

	@Override
	public int FNSendCustomerEmail()
	{
		return classic_interface_ng.FNSendCustomerEmail();
	}

	@Override
	public int CashIncome()
	{
		return classic_interface_ng.CashIncome();
	}

	@Override
	public int CashOutcome()
	{
		return classic_interface_ng.CashOutcome();
	}

	@Override
	public int PrintString()
	{
		return classic_interface_ng.PrintString();
	}

	/**
	 * Only DPE_FsTableNumber has a case. It is turned into its int with swigValue() and sent
	 * through the driver's int setter, the same one the int overload uses. A null argument throws
	 * NullPointerException at the switch, and any other constant makes no driver call.
	 */
	@Override
	public void Set_ModelParamNumber(ShtrihDeviceProperties Value)
	{
		switch (Value)
		{
			case DPE_FsTableNumber:
				classic_interface_ng.Set_ModelParamNumber(classic_interface.DevicePropertiesEnumeration.DPE_FsTableNumber.swigValue());
				break;
		}
	}

	/**
	 * Raw numeric parameter number, forwarded without checking it against
	 * DevicePropertiesEnumeration.
	 */
	@Override
	public void Set_ModelParamNumber(int Value)
	{
		classic_interface_ng.Set_ModelParamNumber(Value);
	}

	@Override
	public int ReadModelParamValue()
	{
		return classic_interface_ng.ReadModelParamValue();
	}

	/**
	 * BeginDocument and EndDocument both return nothing here, so a caller pairing them gets no
	 * status from either call.
	 */
	@Override
	public void BeginDocument()
	{
		classic_interface_ng.BeginDocument();
	}

	@Override
	public void EndDocument()
	{
		classic_interface_ng.EndDocument();
	}

	@Override
	public int ReadTable()
	{
		return classic_interface_ng.ReadTable();
	}

	@Override
	public void Set_BarcodeType(int Value)
	{
		classic_interface_ng.Set_BarcodeType(Value);
	}

	@Override
	public void Set_BarcodeStartBlockNumber(int Value)
	{
		classic_interface_ng.Set_BarcodeStartBlockNumber(Value);
	}

	@Override
	public void Set_BarcodeParameter1(int Value)
	{
		classic_interface_ng.Set_BarcodeParameter1(Value);
	}

	@Override
	public void Set_BarcodeParameter2(int Value)
	{
		classic_interface_ng.Set_BarcodeParameter2(Value);
	}

	@Override
	public void Set_BarcodeParameter3(int Value)
	{
		classic_interface_ng.Set_BarcodeParameter3(Value);
	}

	@Override
	public void Set_BarcodeParameter4(int Value)
	{
		classic_interface_ng.Set_BarcodeParameter4(Value);
	}

	@Override
	public void Set_BarcodeParameter5(int Value)
	{
		classic_interface_ng.Set_BarcodeParameter5(Value);
	}

	/**
	 * Passes the driver's TBarcodeAlignment constant directly. baCenter, baLeft and baRight are
	 * the three cases handled; null throws NullPointerException, and any other constant makes no
	 * driver call.
	 */
	@Override
	public void Set_BarcodeAlignment(ShtrihBarcodeAlignment Value)
	{
		switch (Value)
		{
			case baCenter:
				classic_interface_ng.Set_BarcodeAlignment(classic_interface.TBarcodeAlignment.baCenter);
				break;
			case baLeft:
				classic_interface_ng.Set_BarcodeAlignment(classic_interface.TBarcodeAlignment.baLeft);
				break;
			case baRight:
				classic_interface_ng.Set_BarcodeAlignment(classic_interface.TBarcodeAlignment.baRight);
				break;
		}
	}

	@Override
	public int LoadAndPrint2DBarcode()
	{
		return classic_interface_ng.LoadAndPrint2DBarcode();
	}

	@Override
	public void Set_StringQuantity(int Value)
	{
		classic_interface_ng.Set_StringQuantity(Value);
	}

	@Override
	public void Set_UseSlipDocument(boolean Value)
	{
		classic_interface_ng.Set_UseSlipDocument(Value);
	}

	@Override
	public void Set_UseReceiptRibbon(boolean Value)
	{
		classic_interface_ng.Set_UseReceiptRibbon(Value);
	}

	@Override
	public void Set_UseJournalRibbon(boolean Value)
	{
		classic_interface_ng.Set_UseJournalRibbon(Value);
	}

	@Override
	public int FeedDocument()
	{
		return classic_interface_ng.FeedDocument();
	}

	@Override
	public int Get_ECRAdvancedMode()
	{
		return classic_interface_ng.Get_ECRAdvancedMode();
	}

	@Override
	public void Set_CutType(boolean Value)
	{
		classic_interface_ng.Set_CutType(Value);
	}

	@Override
	public void Set_FeedAfterCut(boolean Value)
	{
		classic_interface_ng.Set_FeedAfterCut(Value);
	}

	@Override
	public int CutCheck()
	{
		return classic_interface_ng.CutCheck();
	}

	@Override
	public int Get_ValueOfFieldInteger()
	{
		return classic_interface_ng.Get_ValueOfFieldInteger();
	}

	@Override
	public String Get_ValueOfFieldString()
	{
		return classic_interface_ng.Get_ValueOfFieldString();
	}

	@Override
	public int Get_ECRModeStatus()
	{
		return classic_interface_ng.Get_ECRModeStatus();
	}

	@Override
	public int Get_ECRBuild()
	{
		return classic_interface_ng.Get_ECRBuild();
	}

	@Override
	public int FNGetInfoExchangeStatus()
	{
		return classic_interface_ng.FNGetInfoExchangeStatus();
	}

	@Override
	public int Get_MessageCount() {
		return classic_interface_ng.Get_MessageCount();
	}

	@Override
	public void Set_RegisterNumber(int Value)
	{
		classic_interface_ng.Set_RegisterNumber(Value);
	}

	@Override
	public int GetCashReg()
	{
		return classic_interface_ng.GetCashReg();
	}

	@Override
	public long Get_ContentsOfCashRegister()
	{
		return classic_interface_ng.Get_ContentsOfCashRegister();
	}

	@Override
	public int GetECRStatus() {
		return classic_interface_ng.GetECRStatus();
	}

	@Override
	public int Get_SessionNumber()
	{
		return classic_interface_ng.Get_SessionNumber();
	}

	/**
	 * The Date returned by the driver is passed back as is; Get_Date below does the same for its
	 * value.
	 */
	@Override
	public Date Get_Time()
	{
		return classic_interface_ng.Get_Time();
	}

	@Override
	public int ContinuePrint()
	{
		return classic_interface_ng.ContinuePrint();
	}

	/**
	 * Reads the description from the same driver instance that the preceding calls used.
	 */
	@Override
	public String Get_ResultCodeDescription()
	{
		return classic_interface_ng.Get_ResultCodeDescription();
	}

	@Override
	public String Get_INN()
	{
		return classic_interface_ng.Get_INN();
	}

	@Override
	public int Get_ModelParamValue()
	{
		return classic_interface_ng.Get_ModelParamValue();
	}

	@Override
	public int FNGetSerial()
	{
		return classic_interface_ng.FNGetSerial();
	}

	@Override
	public int FNGetExpirationTime()
	{
		return classic_interface_ng.FNGetExpirationTime();
	}

	@Override
	public Date Get_Date()
	{
		return classic_interface_ng.Get_Date();
	}

	@Override
	public int FNBeginCorrectionReceipt()
	{
		return classic_interface_ng.FNBeginCorrectionReceipt();
	}

	@Override
	public void Set_CorrectionType(int Value)
	{
		classic_interface_ng.Set_CorrectionType(Value);
	}

	@Override
	public void Set_CalculationSign(int Value)
	{
		classic_interface_ng.Set_CalculationSign(Value);
	}

	@Override
	public int FNBuildCorrectionReceipt2()
	{
		return classic_interface_ng.FNBuildCorrectionReceipt2();
	}

	@Override
	public void Set_ValueOfFieldInteger(int Value)
	{
		classic_interface_ng.Set_ValueOfFieldInteger(Value);
	}

	@Override
	public long Get_DocumentNumber()
	{
		return classic_interface_ng.Get_DocumentNumber();
	}

	@Override
	public int FNAddTag()
	{
		return classic_interface_ng.FNAddTag();
	}

	/**
	 * Maps seven connection types one to one onto TConnectionType constants of the same name,
	 * passing the driver enum itself. With no default branch, null throws NullPointerException at
	 * the switch, and an unlisted constant leaves the connection type untouched by this call.
	 */
	@Override
	public void Set_ConnectionType(ShtrihConnectionType Value) {
		switch (Value)
		{
			case Local:
				classic_interface_ng.Set_ConnectionType(classic_interface.TConnectionType.Local);
				break;
			case ServerTcp:
				classic_interface_ng.Set_ConnectionType(classic_interface.TConnectionType.ServerTcp);
				break;
			case ServerDCOM:
				classic_interface_ng.Set_ConnectionType(classic_interface.TConnectionType.ServerDCOM);
				break;
			case ESCAPE:
				classic_interface_ng.Set_ConnectionType(classic_interface.TConnectionType.ESCAPE);
				break;
			case NotUsed:
				classic_interface_ng.Set_ConnectionType(classic_interface.TConnectionType.NotUsed);
				break;
			case Emulator:
				classic_interface_ng.Set_ConnectionType(classic_interface.TConnectionType.Emulator);
				break;
			case Tcp:
				classic_interface_ng.Set_ConnectionType(classic_interface.TConnectionType.Tcp);
				break;
		}
	}

	@Override
	public int FindDevice()
	{
		return classic_interface_ng.FindDevice();
	}

	@Override
	public void Set_ProtocolType(int Value)
	{
		classic_interface_ng.Set_ProtocolType(Value);
	}

	@Override
	public void Set_Timeout(int Value)
	{
		classic_interface_ng.Set_Timeout(Value);
	}

	/**
	 * Returns the driver's result unchanged. Values set earlier through Set_ConnectionType,
	 * Set_ComNumber, Set_BaudRate, Set_Timeout, Set_ProtocolType or Set_ConnectionURI were all
	 * applied to this same driver instance.
	 */
	@Override
	public int Connect()
	{
		return classic_interface_ng.Connect();
	}

	@Override
	public int Get_ComNumber()
	{
		return classic_interface_ng.Get_ComNumber();
	}

	@Override
	public void Set_ComNumber(int Value)
	{
		classic_interface_ng.Set_ComNumber(Value);
	}

	@Override
	public int Get_UModel()
	{
		return classic_interface_ng.Get_UModel();
	}

	@Override
	public String Get_UDescription()
	{
		return classic_interface_ng.Get_UDescription();
	}

	@Override
	public int Get_BaudRate()
	{
		return classic_interface_ng.Get_BaudRate();
	}

	@Override
	public void Set_BaudRate(int Value)
	{
		classic_interface_ng.Set_BaudRate(Value);
	}

	@Override
	public void Beep()
	{
		classic_interface_ng.Beep();
	}

	@Override
	public int FNSendTagOperation()
	{
		return classic_interface_ng.FNSendTagOperation();
	}

	@Override
	public String Get_SerialNumber()
	{
		return classic_interface_ng.Get_SerialNumber();
	}

	/**
	 * FNBeginSTLVTag and FNSendSTLVTag are void here while FNSendSTLVTagOperation returns an int,
	 * so only the last of the three gives the caller a driver result code.
	 */
	@Override
	public void FNBeginSTLVTag()
	{
		classic_interface_ng.FNBeginSTLVTag();
	}

	@Override
	public void FNSendSTLVTag()
	{
		classic_interface_ng.FNSendSTLVTag();
	}

	@Override
	public int FNSendSTLVTagOperation()
	{
		return classic_interface_ng.FNSendSTLVTagOperation();
	}

	/**
	 * Numerator and Denominator are forwarded as BigInteger objects without conversion; a null is
	 * passed on as null, since nothing here checks it.
	 */
	@Override
	public void Set_Numerator(BigInteger Value)
	{
		classic_interface_ng.Set_Numerator(Value);
	}

	@Override
	public void Set_Denominator(BigInteger Value)
	{
		classic_interface_ng.Set_Denominator(Value);
	}

	@Override
	public void Set_AutoEoD(boolean Value)
	{
		classic_interface_ng.Set_AutoEoD(Value);
	}

	/**
	 * The URI string is forwarded as given; this class does not parse or validate it.
	 */
	@Override
	public void Set_ConnectionURI(String Value)
	{
		classic_interface_ng.Set_ConnectionURI(Value);
	}
}
