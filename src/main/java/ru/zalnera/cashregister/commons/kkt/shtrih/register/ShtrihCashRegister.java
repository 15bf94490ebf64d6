/*
 * Drives a fiscal cash register through a stateful driver object: each operation sets input
 * properties with Set_ calls, then runs a command that returns an int result code, and reads
 * outputs with Get_ calls. checkResult turns any non-zero code into an exception, and waitPrinting
 * polls the advanced mode until the device has finished printing. The constructor reads the INN,
 * device serial and FN data into the model, then reads the FFD version, which later picks the
 * marking and customer-tag paths. A receipt goes through openCheque, then addPosition for each
 * item, then optional customer data, then payCheque, which closes it and returns the document
 * number and device time. Many methods hold LOCK while they set and use the driver's shared
 * properties, so calls from different threads do not interleave.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.model.ChequePosition;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.CorrectionType;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.model.VatTax;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihBarcodeAlignment;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihBinaryConversion;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihClassicApi;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihDeviceProperties;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihTagType;
import ru.zalnera.cashregister.commons.kkt.shtrih.marking.MarkingProcessorFactory;

public abstract class ShtrihCashRegister extends CashRegister {

	/**
	 * Cash register numbers read by the total-sum getters below; each getter selects one with
	 * Set_RegisterNumber, runs GetCashReg and returns Get_ContentsOfCashRegister.
	 */
	private static final int SELL_SUM_REGISTER = 121;
	private static final int REFUND_SUM_REGISTER = 123;

	private static final int SELL_CASH_SUM_REGISTER = 193;
	private static final int SELL_CARD_SUM_REGISTER = 197;
	private static final int REFUND_CASH_SUM_REGISTER = 195;
	private static final int REFUND_CARD_SUM_REGISTER = 199;

	private static final int CASH_NOW_REGISTER = 241;
	private static final int INCOME_SUM_REGISTER = 242;
	private static final int OUTCOME_SUM_REGISTER = 243;

	/**
	 * Tag numbers sent with FNSendTag, or grouped by sendSTLVTag. CUSTOMER_TAGS is the composite
	 * tag under which addCustomerTags sends the buffered CUSTOMER_NAME and CUSTOMER_INN values.
	 */
	private static final int CASHIER_INN = 1203;
	private static final int CORRECTION_TAG_CAUSE = 1177;
	private static final int CORRECTION_TAG_DATE = 1178;
	private static final int CORRECTION_TAG_DOC_NUM = 1179;
	private static final int CUSTOMER_TAGS = 1256;
	private static final int CUSTOMER_NAME = 1227;
	private static final int CUSTOMER_INN = 1228;

	protected static final Logger LOG = LoggerFactory.getLogger(ShtrihCashRegister.class);
	public static final int PAYMENT_ITEM_SIGN_ITEM = 1;
	public static final int PAYMENT_ITEM_SIGN_SERVICE = 4;
	private static final int CORRECTION_CAUSE_MAX_LENGTH = 255;
	/**
	 * Driver object taken from the connector. Values set on it stay in place for later commands
	 * unless reset, which is why callers zero the sums and clear the TLV data before reuse.
	 */
	protected final ShtrihClassicApi shtrihCashRegister;
	/**
	 * Monitor that guards each run of property sets and commands on the shared driver. Java
	 * monitors are reentrant, so a method holding LOCK can call another that takes it again.
	 */
	protected final Object LOCK = new Object();

	/**
	 * Stored by login and sent as the cashier INN tag when a shift opens, when a Z report runs and
	 * when a receipt opens. A null or empty value skips the tag.
	 */
	protected String userInn;
	/**
	 * Turns a marking code into the string sent to the device. It is created after ffdVersion
	 * because the factory picks its implementation by that version.
	 */
	protected final MarkingProcessor<String> markingProcessor;

	protected boolean isEnableZeroing;
	/**
	 * Buffer for the customer name and INN under FFD_12, keyed by tag number. A second call for
	 * the same tag replaces the earlier value. addCustomerTags empties it.
	 */
	private final Map<Integer, String> customerTagsStorage= new HashMap<>();
	private final Integer timeoutValidate= 5;
	/**
	 * Read once from device table 17 in the constructor. A later change on the device is not seen
	 * until a new instance is built.
	 */
	protected final FFD ffdVersion;

	/**
	 * The order here is required. The driver must be assigned before fillModelFromDevice and
	 * getFfdVersion send commands, and generateMarkingProcessor reads ffdVersion, so it runs last.
	 * Any failing device read throws, and no instance is created.
	 */
	public ShtrihCashRegister(final ShtrihConnector connector) throws CashRegisterException {
		super(connector.getCashRegisterModel());
		shtrihCashRegister = connector.getShtrihCashRegister();

		shtrihCashRegister.Set_LogOn(true);
		
		fillModelFromDevice();
		ffdVersion = getFfdVersion();
		isEnableZeroing=true;
		markingProcessor = generateMarkingProcessor();
	}

	@Override
	public MarkingProcessor<String> generateMarkingProcessor() throws CashRegisterException {
		return MarkingProcessorFactory.create(ffdVersion);
	}

	@Override
	public void configureSettings() throws CashRegisterException {
		// Only writes the card payment name to table 5; no other setting is changed.
		configureCardPaymentType();
	}

	@Override
	public void login(final String userName, final String userInn) throws CashRegisterException {
		setCashierName(userName);
		this.userInn = userInn;
	}

	@Override
	public void disconnect() throws CashRegisterException {
		LOG.debug("CALL disconnect");
		// The raw result is logged before checkResult, so a failing code shows in the debug log
		// before the exception.
		final int result = shtrihCashRegister.Disconnect();
		LOG.debug("CALL disconnect result = {}", result);
		checkResult(result);
	}

	@Override
	public ChequeResult openShift() throws CashRegisterException {
		synchronized(LOCK){
				if (shtrihCashRegister.Get_ECRMode() == 2) {
					return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
				}
				shtrihCashRegister.Set_Password(30);
                final int isBegunOpenSession= shtrihCashRegister.FNBeginOpenSession();
				checkResult(isBegunOpenSession);
				setCashierInn(userInn);
				final int isSessionOpened= shtrihCashRegister.OpenSession();
				// Codes 184 and 115 from OpenSession return a result without checkResult and
				// without waiting for printing; any other non-zero code throws.
				if (isSessionOpened == 184 || isSessionOpened == 115) {
					return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
				}
				checkResult(isSessionOpened);
				waitPrinting();
				return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}
    @Override
	public boolean isShiftOpened() {
    	boolean shiftOpened;
    	synchronized (LOCK) {
			shiftOpened = shtrihCashRegister.Get_ECRMode() == 3 || shtrihCashRegister.Get_ECRMode() == 2
					|| shtrihCashRegister.Get_ECRMode() == 8;
		}
    	return shiftOpened;
    }

	/**
	 * Распечатать Z-отчет
	 * 
	 * @return ChequeResult
	 * @throws CashRegisterException
	 */
	@Override
	public ChequeResult reportZ(final boolean useSimpleForm) throws CashRegisterException {
		synchronized (LOCK){
			// Mode 4 returns at once with no report. Otherwise it begins the close, sends the
			// cashier tag and prints the report with cleaning. Code 115 from that print returns
			// without waiting; any other non-zero code throws.
			if (shtrihCashRegister.Get_ECRMode() == 4) {
				return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
			}
			shtrihCashRegister.Set_Password(30);
			checkResult(shtrihCashRegister.FNBeginCloseSession());
			setCashierInn(userInn);
			final int isCloseSession = shtrihCashRegister.PrintReportWithCleaning();
			if(isCloseSession == 115) {
				return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
			}
			checkResult(isCloseSession);
			waitPrinting();
			return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}

	@Override
	public void reportX() throws CashRegisterException {
		synchronized (LOCK){
			shtrihCashRegister.Set_Password(30);
			checkResult(shtrihCashRegister.PrintReportWithoutCleaning());
			waitPrinting();
		}
	}
	@Override
	public void openCheque(final ChequeType checkType, final TaxSystem taxSystem) throws CashRegisterException {
		synchronized (LOCK){
			shtrihCashRegister.Set_Password(30);

			if (checkType == ChequeType.CHEQUE_TYPE_SELL) {
				shtrihCashRegister.Set_CheckType(0);
			} else if (checkType == ChequeType.CHEQUE_TYPE_RETURN) {
				shtrihCashRegister.Set_CheckType(2);
			}
			checkResult(shtrihCashRegister.OpenCheck());
			setCashierInn(userInn);
			waitPrinting();
		}
	}

	/**
	 * Sends tag CASHIER_INN as type 7 with a string value. A null or empty INN returns without a
	 * command or an error.
	 */
	protected void setCashierInn(final String cashierInn) throws CashRegisterException {
		if (cashierInn == null || cashierInn.isEmpty()) {
			return;
		}
		shtrihCashRegister.Set_TagNumber(CASHIER_INN);
		shtrihCashRegister.Set_TagType(7);
		shtrihCashRegister.Set_TagValueStr(cashierInn);
		checkResult(shtrihCashRegister.FNSendTag());
	}

	/**
	 * Writes the cashier name to table 2, row 30, field 2, after setting password 30.
	 */
	protected void setCashierName(final String userName) throws CashRegisterException {
		shtrihCashRegister.Set_Password(30);
		shtrihCashRegister.Set_TableNumber(2);
		shtrihCashRegister.Set_RowNumber(30);
		shtrihCashRegister.Set_FieldNumber(2);
		shtrihCashRegister.Set_ValueOfFieldString(userName);
		checkResult(shtrihCashRegister.WriteTable());
	}

	/**
	 * The marking code is the only parse parameter. Under FFD_12 it goes out as the item barcode;
	 * under any other version it goes out as tag 1162.
	 */
	protected void setMarkingCode(final String markingType, final String markingCode) throws CashRegisterException {
		final Map<String, String> parseParameter= new HashMap<>();
		parseParameter.put(MarkingProcessor.ParametrMarkingCode, markingCode);

		switch (ffdVersion){
			case FFD_12:
				creatureTag12(parseParameter);
				break;
			default:
				creatureTag105(parseParameter);
				break;
		}

	}

	/**
	 * Sends the parsed marking code as binary tag 1162 on the current operation. Hex binary
	 * conversion is set before the value, and the result is checked.
	 */
	protected void creatureTag105(final Map<String, String>  parseParameter) throws CashRegisterException {

			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_TagNumber(1162);
			shtrihCashRegister.Set_TagType(9);
			shtrihCashRegister.Set_BinaryConversion(ShtrihBinaryConversion.BINARY_CONVERSION_HEX);
			shtrihCashRegister.Set_TagValueBin(markingProcessor.parse(parseParameter));
			checkResult(shtrihCashRegister.FNSendTagOperation());
	}

	/**
	 * Sets the parsed code as the barcode and sends it with FNSendItemBarcode; a non-zero result
	 * throws.
	 */
	protected void creatureTag12(final Map<String, String>  parseParametr) throws CashRegisterException {
			shtrihCashRegister.Set_BarCode(markingProcessor.parse(parseParametr));
			checkResult(shtrihCashRegister.FNSendItemBarcode());
	}

	/**
	 * Закрытие чека
	 * 
	 * @param closeType 0: оплата наличнми, 1: оплата картой
	 * @param sum       Сумма оплаты
	 * @return
	 * @throws CashRegisterException
	 */
	@Override
	public ChequeResult payCheque(final int closeType, final long sum, final TaxSystem taxSystem) throws CashRegisterException {
		LOG.debug("payCheque input: closeType = " + closeType + " sum = " + sum);
		synchronized (LOCK){
			// clearSums first zeroes all sixteen slots, so payment amounts from an earlier receipt
			// do not carry over. closeType 0 puts the sum in Summ1; any other value puts it in
			// Summ2. Example: closeType 1 with sum 15000 gives Summ1 0 and Summ2 15000.
			clearSums();
			if (closeType == 0) { // оплата наличными
				shtrihCashRegister.Set_Summ1(sum);
				shtrihCashRegister.Set_Summ2(0);
			} else { // оплата безналичными
				shtrihCashRegister.Set_Summ1(0);
				shtrihCashRegister.Set_Summ2(sum);
			}
			shtrihCashRegister.Set_Summ3(0);
			shtrihCashRegister.Set_Summ4(0);
			shtrihCashRegister.Set_Summ5(0);
			shtrihCashRegister.Set_Summ6(0);
			shtrihCashRegister.Set_Summ7(0);
			shtrihCashRegister.Set_Summ8(0);
			shtrihCashRegister.Set_Summ9(0);
			shtrihCashRegister.Set_Summ10(0);
			shtrihCashRegister.Set_TaxValue1(0);
			shtrihCashRegister.Set_TaxValue2(0);
			shtrihCashRegister.Set_TaxValue3(0);
			shtrihCashRegister.Set_TaxValue4(0);
			shtrihCashRegister.Set_TaxValue5(0);
			shtrihCashRegister.Set_TaxValue6(0);
			shtrihCashRegister.Set_StringForPrinting("================================");
			// For TaxSystem.KKT no tax type is set. A system with no mapped code sends -1 from
			// getTaxSystemCode.
			if (taxSystem != TaxSystem.KKT) {
				shtrihCashRegister.Set_TaxType(getTaxSystemCode(taxSystem));
			}
			// Closes the receipt that openCheque opened. The document number and time are read
			// only after waitPrinting returns.
			checkResult(shtrihCashRegister.FNCloseCheckEx());
			waitPrinting();
			return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}

	@Override
	public ChequeResult payCheque(final Map<Integer, Long> payments, final TaxSystem taxSystem) throws CashRegisterException {
		synchronized (LOCK){
			clearSums();
			for (final Map.Entry<Integer, Long> payment : payments.entrySet()) {
				setSum(payment.getKey(), payment.getValue());
			}
			shtrihCashRegister.Set_TaxValue1(0);
			shtrihCashRegister.Set_TaxValue2(0);
			shtrihCashRegister.Set_TaxValue3(0);
			shtrihCashRegister.Set_TaxValue4(0);
			shtrihCashRegister.Set_TaxValue5(0);
			shtrihCashRegister.Set_TaxValue6(0);
			shtrihCashRegister.Set_StringForPrinting("================================");
			if (taxSystem != TaxSystem.KKT) {
				shtrihCashRegister.Set_TaxType(getTaxSystemCode(taxSystem));
			}

			checkResult(shtrihCashRegister.FNCloseCheckEx());
			waitPrinting();
			return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}

	/**
	 * Zeroes all sixteen payment sum properties. Callers run it before they set only the slots
	 * they need.
	 */
	protected void clearSums() {
		shtrihCashRegister.Set_Summ1(0);
		shtrihCashRegister.Set_Summ2(0);
		shtrihCashRegister.Set_Summ3(0);
		shtrihCashRegister.Set_Summ4(0);
		shtrihCashRegister.Set_Summ5(0);
		shtrihCashRegister.Set_Summ6(0);
		shtrihCashRegister.Set_Summ7(0);
		shtrihCashRegister.Set_Summ8(0);
		shtrihCashRegister.Set_Summ9(0);
		shtrihCashRegister.Set_Summ10(0);
		shtrihCashRegister.Set_Summ11(0);
		shtrihCashRegister.Set_Summ12(0);
		shtrihCashRegister.Set_Summ13(0);
		shtrihCashRegister.Set_Summ14(0);
		shtrihCashRegister.Set_Summ15(0);
		shtrihCashRegister.Set_Summ16(0);
	}

	/**
	 * Type 0 goes to Summ1, 1 to Summ2, and 2, 3 and 4 to Summ14, Summ15 and Summ16. Any other
	 * type sets nothing, so that amount is not sent.
	 */
	protected void setSum(final int paymentType, final long sum) {
		switch (paymentType) {
		case 0:
			shtrihCashRegister.Set_Summ1(sum);
			break;
		case 1:
			shtrihCashRegister.Set_Summ2(sum);
			break;
		case 2:
			shtrihCashRegister.Set_Summ14(sum);
			break;
		case 3:
			shtrihCashRegister.Set_Summ15(sum);
			break;
		case 4:
			shtrihCashRegister.Set_Summ16(sum);
			break;
		}
	}

	/**
	 * The codes are distinct powers of two (1, 2, 4, 16, 32), so each system has its own bit. Any
	 * other system, KKT included, returns -1; callers skip the call for KKT.
	 */
	protected int getTaxSystemCode(final TaxSystem taxSystem) {
		switch (taxSystem) {
		case OSN:
			return 1;
		case USN_INCOME:
			return 2;
		case USN_INCOME_OUTCOME:
			return 4;
		case ESN:
			return 16;
		case PATENT:
			return 32;
		default:
			break;
		}
		return -1;
	}

	@Override
	public void cancelCheque() throws CashRegisterException {
		if (shtrihCashRegister.Get_ECRMode() != 8) {
			return;
		}
		checkResult(shtrihCashRegister.CancelCheck());
		waitPrinting();
	}

	@Override
	public void cancelChequeNoEx() {
		try {
			cancelCheque();
		} catch (final CashRegisterException ex) {
			LOG.warn("Should not happen", ex);
		}
	}

	@Override
	public void markingCodeCheck(final List<ChequePosition> checksMarkingCodes) throws CashRegisterException {
		synchronized (LOCK) {
			if(ffdVersion!=FFD.FFD_12){
				return;
			}
			for(final ChequePosition item :checksMarkingCodes) {
				// The TLV data is cleared at the start of every pass, so one position's unit and
				// quantity are not sent with the next code.
				shtrihCashRegister.Set_TLVDataHex("");

				if (item.markingCode==null) {
					continue;
				}
				final Map<String, String> parseParameter= new HashMap<>();
				parseParameter.put(MarkingProcessor.ParametrMarkingCode, item.markingCode);
				shtrihCashRegister.Set_BarCode(markingProcessor.parse(parseParameter));

				int plannedStatus = 1;
				shtrihCashRegister.Set_ItemStatus(plannedStatus);

				shtrihCashRegister.Set_CheckItemMode(0);

				// Only a position with a non-zero measurement unit gets the extra unit and
				// quantity TLV.
				if (item.measurementUnit != 0) {
					shtrihCashRegister.Set_TLVData(makeItemBarcodeAdditionalTLV(item));
				}

				final int ret = shtrihCashRegister.FNCheckItemBarcode();
				if (ret == 0) {
					acceptOrDeclineMarkingItem();
				} else if (ret == 211) {
					continue;
				} else {
					checkResult(ret);
				}
			}
		}

	}

	/**
	 * Reads the driver's check-result getters, then calls FNAcceptMakringCode. The accept result
	 * is not passed to checkResult, so a non-zero code does not throw here.
	 */
	private void acceptOrDeclineMarkingItem() throws CashRegisterException {
		shtrihCashRegister.Get_CheckItemLocalResult();
		shtrihCashRegister.Get_CheckItemLocalError();
		shtrihCashRegister.Get_MarkingType2();
		shtrihCashRegister.Get_KMServerErrorCode();
		shtrihCashRegister.Get_KMServerCheckingStatus();

		shtrihCashRegister.FNAcceptMakringCode();
	}

	/**
	 * Encodes tag 2108 (unit, byte type) and then tag 1023 (quantity, FVLN type) with GetTagAsTLV.
	 * Each Get_TLVData is read before the next encode. The result is the 2108 bytes followed by
	 * the 1023 bytes.
	 */
	private byte[] makeItemBarcodeAdditionalTLV(final ChequePosition position) throws CashRegisterException {
		// единица измерения
		shtrihCashRegister.Set_TagNumber(2108);
		shtrihCashRegister.Set_TagType(ShtrihTagType.TT_Byte);
		shtrihCashRegister.Set_TagValueInt(BigInteger.valueOf(position.measurementUnit));
		checkResult(shtrihCashRegister.GetTagAsTLV());
		final byte[] tlvData2108 = shtrihCashRegister.Get_TLVData();

		// "Количество товара"
		shtrihCashRegister.Set_TagNumber(1023);
		shtrihCashRegister.Set_TagType(ShtrihTagType.TT_FVLN);
		shtrihCashRegister.Set_TagValueFVLN(position.quantity);
		checkResult(shtrihCashRegister.GetTagAsTLV());
		final byte[] tlvData1023 = shtrihCashRegister.Get_TLVData();

		return ArrayUtils.addAll(tlvData2108, tlvData1023);
	}

	/**
	 * Sends four string tags, 1262 to 1265, as operation tags on the current position. Only tag
	 * 1265 carries the caller's value; the first three use the fixed strings below. A failed send
	 * throws, and the remaining tags are not sent. The nested LOCK is reentrant, so the call from
	 * addPosition does not block.
	 */
	private void addIndustryProperties(final String industryProperties) throws CashRegisterException {
		synchronized (LOCK) {
			LOG.debug("ShtrihCashRegister addIndustryProperties {}", industryProperties);
			shtrihCashRegister.Set_Password(30);

				String commandOperation = "030";
				int tLVConstantTagNumber = 1262;
				shtrihCashRegister.Set_TagNumber(tLVConstantTagNumber);
				shtrihCashRegister.Set_TagType(ShtrihTagType.TT_String);
				shtrihCashRegister.Set_TagValueStr(commandOperation);
				checkResult(shtrihCashRegister.FNSendTagOperation());

				String commandOperationDate = "21.11.2023";
				tLVConstantTagNumber = 1263;
				shtrihCashRegister.Set_TagNumber(tLVConstantTagNumber);
				shtrihCashRegister.Set_TagType(ShtrihTagType.TT_String);
				shtrihCashRegister.Set_TagValueStr(commandOperationDate);
				checkResult(shtrihCashRegister.FNSendTagOperation());

				String commandOperationNumber = "1944";
				tLVConstantTagNumber = 1264;
				shtrihCashRegister.Set_TagNumber(tLVConstantTagNumber);
				shtrihCashRegister.Set_TagType(ShtrihTagType.TT_String);
				shtrihCashRegister.Set_TagValueStr(commandOperationNumber);
				checkResult(shtrihCashRegister.FNSendTagOperation());

				String rawCommandOperationInformation = industryProperties;
				tLVConstantTagNumber = 1265;
				shtrihCashRegister.Set_TagNumber(tLVConstantTagNumber);
				shtrihCashRegister.Set_TagType(ShtrihTagType.TT_String);
				shtrihCashRegister.Set_TagValueStr(rawCommandOperationInformation);
				checkResult(shtrihCashRegister.FNSendTagOperation());
		}
	}

	@Override
	public void addPosition(final ChequePosition position) throws CashRegisterException {
		synchronized(LOCK){
			LOG.debug("ShtrihCashRegister addPosition {} ffdVersion={}", position, ffdVersion);
			shtrihCashRegister.Set_CheckType(position.checkType.id);
			shtrihCashRegister.Set_Quantity(position.quantity);
			shtrihCashRegister.Set_Price(position.price);
			shtrihCashRegister.Set_Summ1Enabled(false);
			shtrihCashRegister.Set_TaxValue1Enabled(true);
			shtrihCashRegister.Set_Tax1(getTaxNumber(position.tax));
			shtrihCashRegister.Set_StringForPrinting(position.name);
			shtrihCashRegister.Set_PaymentTypeSign(position.paymentTypeSign.getSettlementsTypeCode());
	
			// An item sign with type code 20 is sent as 1; every other code is sent unchanged.
			shtrihCashRegister.Set_PaymentItemSign(position.paymentItemSign.getTypeCode() == 20 ? 1 : position.paymentItemSign.getTypeCode());

			shtrihCashRegister.Set_Department(1);

			// The measure unit and the non-divisional quantity flag are set only under FFD_12.
			if (ffdVersion == FFD.FFD_12) {
					LOG.debug("Set_DivisionalQuantity ");
					shtrihCashRegister.Set_DivisionalQuantity(false);
					shtrihCashRegister.Set_MeasureUnit(position.measurementUnit);
			}
			LOG.debug("shtrihCashRegister.FNOperation() ");
			checkResult(shtrihCashRegister.FNOperation());
			if (position.markingCode != null) {
					LOG.debug("setMarkingCode ");
					setMarkingCode(position.markingType, position.markingCode);
			}
			if (StringUtils.isNotEmpty(position.industryProperties) && ffdVersion == FFD.FFD_12) {
					addIndustryProperties(position.industryProperties);
			}
			// Clears the TLV data so that data left on the driver does not go out with the next
			// command.
			shtrihCashRegister.Set_TLVDataHex("");
			waitPrinting();
		}
	}

	@Override
	public void addClientEmailAddress(@NotNull final String clientEmail) throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_CarryStrings(true);
			shtrihCashRegister.Set_CustomerEmail(clientEmail);
			checkResult(shtrihCashRegister.FNSendCustomerEmail());
		}
	}

	@Override
	public void addClientPhoneNumber(@NotNull final String phoneNumber) throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_CustomerEmail(phoneNumber);
			checkResult(shtrihCashRegister.FNSendCustomerEmail());
		}
	}

	/**
	 * Внесение
	 */
	@Override
	public ChequeResult cashIncome(final long sum) throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			// Only Summ1 is set for the amount; clearSums is not called. The result holds the
			// document number read after printing.
			shtrihCashRegister.Set_Summ1(sum);
			checkResult(shtrihCashRegister.CashIncome());
			waitPrinting();
			return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}

	/**
	 * Выемка
	 */
	@Override
	public ChequeResult cashOutcome(final long sum) throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			// Same steps as cashIncome, with CashOutcome as the command.
			shtrihCashRegister.Set_Summ1(sum);
			checkResult(shtrihCashRegister.CashOutcome());
			waitPrinting();
			return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}

	@Override
	public ChequeResult correctionReceipt(final CorrectionType correctionType, final VatTax tax, final TaxSystem taxSystem,
			final int closeType, final Date date, final String docNum, final long sum, final long taxSum) throws CashRegisterException {
		synchronized(LOCK){
			checkResult(beginCorrection());
			shtrihCashRegister.Set_TagNumber(CORRECTION_TAG_DATE);
			shtrihCashRegister.Set_TagType(6);
			shtrihCashRegister.Set_TagValueDateTime(date);
			checkResult(shtrihCashRegister.FNSendTag());
			shtrihCashRegister.Set_TagNumber(CORRECTION_TAG_DOC_NUM);
			shtrihCashRegister.Set_TagType(7);
			shtrihCashRegister.Set_TagValueStr(docNum);
			checkResult(shtrihCashRegister.FNSendTag());
			checkResult(printCorrectionReceipt(correctionType, tax, taxSystem, closeType, sum, taxSum));
			waitPrinting();
			return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}

	@Override
	public void printString(@NotNull final String text) throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_StringForPrinting(text);
			checkResult(shtrihCashRegister.PrintString());
			waitPrinting();
		}
	}

	@Override
	public void printDocument(final List<String> document) throws CashRegisterException {
		final int allowedBufferedPrint;
		synchronized(LOCK){
			shtrihCashRegister.Set_ModelParamNumber(18);
			allowedBufferedPrint = shtrihCashRegister.ReadModelParamValue() == 0 ? shtrihCashRegister.Get_ModelParamValue() : 0;
		}
		LOG.debug("Start printing document, allowedBufferedPrint = " + allowedBufferedPrint);
		if (allowedBufferedPrint == 0) {
			fallbackToLines(document);
		} else {
			printBuffered(document);
		}
	}

	/**
	 * Prints every line between BeginDocument and EndDocument and waits for printing before
	 * EndDocument. A non-zero PrintString result throws.
	 */
	private void printBuffered(final List<String> document) throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.BeginDocument();
			for (final String line : document) {
				shtrihCashRegister.Set_StringForPrinting(line);
				checkResult(shtrihCashRegister.PrintString());
			}
			waitPrinting();
			shtrihCashRegister.EndDocument();
		}
	}

	/**
	 * A null or blank line is replaced by a newline so it still prints; for example "  " becomes
	 * "\n". waitPrinting runs once after all lines, not after each one.
	 */
	protected void fallbackToLines(final List<String> document) throws CashRegisterException {
		synchronized(LOCK){
			for (String line : document) {
				if (line == null || line.trim().isEmpty()) {
					line = "\n";
				}
				shtrihCashRegister.Set_StringForPrinting(line);
				checkResult(shtrihCashRegister.PrintString());
			}
			waitPrinting();
		}
	}

	/**
	 * Превышена ли длина смены (режим ККТ 3).
	 * 
	 * @param shiftOpenDate
	 * @return
	 */
	@Override
	public boolean isShiftDurationInvalid(final Date shiftOpenDate) {
		// Decides from the current ECR mode alone: true only in mode 3.
		synchronized(LOCK){
			return shtrihCashRegister.Get_ECRMode() == 3;
		}
	}

	@Override
	public boolean isConnected() {
		if (shtrihCashRegister == null) {
			return false;
		}

		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_TableNumber(1);
			shtrihCashRegister.Set_FieldNumber(1);
			shtrihCashRegister.Set_RowNumber(1);

			try {
				checkResult(shtrihCashRegister.ReadTable());
			} catch (final CashRegisterException e) {
				LOG.warn(e.getMessage());
				return false;
			}
		}

		return true;
	}

	@Override
	public void printLine(final int count) throws CashRegisterException {
		LOG.debug("printLine input: " + count);
		// Prints a single line holding one space, then waits again after printString's own wait.
		printString(" ");
		waitPrinting();
	}

	@Override
	public void printTextCenter(final String text) throws CashRegisterException {
		LOG.debug("printTextCenter input: " + text);
		printString(text);
		waitPrinting();
	}

	@Override
	public void printText(final String text) throws CashRegisterException {
		LOG.debug("printText input: " + text);
		printString(text);
		waitPrinting();
	}

	@Override
	public void printQrCode(final String content) throws CashRegisterException {
		LOG.debug("printQrCode input: " + content);
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_BarCode(content);
			shtrihCashRegister.Set_BarcodeType(3);
			shtrihCashRegister.Set_BarcodeStartBlockNumber(0);
			shtrihCashRegister.Set_BarcodeParameter1(0);
			shtrihCashRegister.Set_BarcodeParameter2(0);
			shtrihCashRegister.Set_BarcodeParameter3(5);
			shtrihCashRegister.Set_BarcodeParameter4(0);
			shtrihCashRegister.Set_BarcodeParameter5(0);
			shtrihCashRegister.Set_BarcodeAlignment(ShtrihBarcodeAlignment.baCenter);
			checkResult(shtrihCashRegister.LoadAndPrint2DBarcode());
			waitPrinting();
		}
	}

	@Override
	public void feedCheque(final int lines) throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_StringQuantity(lines);
			shtrihCashRegister.Set_UseSlipDocument(true);
			shtrihCashRegister.Set_UseReceiptRibbon(true);
			shtrihCashRegister.Set_UseJournalRibbon(true);
			checkResult(shtrihCashRegister.FeedDocument());
		}
	}

	@Override
	public void cutCheque() throws CashRegisterException {
		synchronized(LOCK){
			final int mode = shtrihCashRegister.Get_ECRMode();
			if (mode == 8 || mode == 10 || mode == 11 || mode == 12 || mode == 14) {
				return;
			}
			final int advancedMode = shtrihCashRegister.Get_ECRAdvancedMode();
			if (advancedMode == 4 || advancedMode == 5) {
				return;
			}
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_CutType(true);
			shtrihCashRegister.Set_FeedAfterCut(false);
			checkResult(shtrihCashRegister.CutCheck());
		}
	}

	@Override
	public OfdSettings getOfdSettings() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_TableNumber(14);
			shtrihCashRegister.Set_FieldNumber(1);
			shtrihCashRegister.Set_RowNumber(1);
			checkResult(shtrihCashRegister.ReadTable());
			final String host = shtrihCashRegister.Get_ValueOfFieldString();
    
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_TableNumber(14);
			shtrihCashRegister.Set_FieldNumber(2);
			shtrihCashRegister.Set_RowNumber(1);
			checkResult(shtrihCashRegister.ReadTable());

			final int port = shtrihCashRegister.Get_ValueOfFieldInteger();
			return new OfdSettings(host, port);
		}
	}

	@Override
	public void setOfdSettings(final OfdSettings settings) throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_TableNumber(14);
			shtrihCashRegister.Set_FieldNumber(1);
			shtrihCashRegister.Set_RowNumber(1);
			shtrihCashRegister.Set_ValueOfFieldString(settings.getHost());
			checkResult(shtrihCashRegister.WriteTable());
    
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_TableNumber(14);
			shtrihCashRegister.Set_FieldNumber(2);
			shtrihCashRegister.Set_RowNumber(1);
			shtrihCashRegister.Set_ValueOfFieldInteger(settings.getPort());
    
			checkResult(shtrihCashRegister.WriteTable());
		}
	}

	@Override
	public FFD getFfdVersion() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_TableNumber(17);
			shtrihCashRegister.Set_FieldNumber(17);
			shtrihCashRegister.Set_RowNumber(1);
			checkResult(shtrihCashRegister.ReadTable());
			if (shtrihCashRegister.Get_ValueOfFieldInteger() == 4) {
				return FFD.FFD_12;
			}
			return FFD.FFD_105;
		}
	}

	@Override
	public String getFirmwareVersion() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			checkResult(shtrihCashRegister.Get_ECRModeStatus());
			return String.valueOf(shtrihCashRegister.Get_ECRBuild());
		}
	}

	@Override
	public boolean isCashRegisterAvailableForPrint() throws CashRegisterException {
		checkResult(shtrihCashRegister.GetECRStatus());
		return shtrihCashRegister.Get_ECRAdvancedMode() == 0;
	}

	@Override
	public long getNotSendOfdChecks() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			checkResult(shtrihCashRegister.FNGetInfoExchangeStatus());
			return shtrihCashRegister.Get_MessageCount();
		}
	}

	@Override
	public long getSellTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(SELL_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getRefundTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(REFUND_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getIncomeTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(INCOME_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getOutcomeTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(OUTCOME_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getCurrentMoneyTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(CASH_NOW_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getCashSellTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(SELL_CASH_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getCardSellTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(SELL_CARD_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getCashRefundTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(REFUND_CASH_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getCardRefundTotalSum() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_RegisterNumber(REFUND_CARD_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public int getShiftNumber() throws CashRegisterException {
		synchronized(LOCK){
			checkResult(shtrihCashRegister.GetECRStatus());
			return shtrihCashRegister.Get_SessionNumber() + 1;
		}
	}

	@Override
	public Date getDate() {
		return shtrihCashRegister.Get_Time();
	}

	@Override
	public void continuePrinting() throws CashRegisterException {
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			checkResult(shtrihCashRegister.ContinuePrint());
			waitPrinting();
		}
	}

	@Override
	public void addCustomerName(final String customerName) throws CashRegisterException {
		synchronized(LOCK){
      if(ffdVersion == FFD.FFD_12){
        customerTagsStorage.put(CUSTOMER_NAME, customerName);
      } else {
				shtrihCashRegister.Set_TagNumber(CUSTOMER_NAME);
				shtrihCashRegister.Set_TagType(7);
				shtrihCashRegister.Set_TagValueStr(customerName);
				checkResult(shtrihCashRegister.FNSendTag());
      }
		}
	}

	@Override
	public void addCustomerInn(final String customerInn) throws CashRegisterException {
		// Same split as addCustomerName, with tag CUSTOMER_INN.
		synchronized(LOCK){
      if(ffdVersion == FFD.FFD_12) {
        customerTagsStorage.put(CUSTOMER_INN, customerInn);
      } else {
				shtrihCashRegister.Set_TagNumber(CUSTOMER_INN);
				shtrihCashRegister.Set_TagType(7);
				shtrihCashRegister.Set_TagValueStr(customerInn);
				checkResult(shtrihCashRegister.FNSendTag());
      }
		}
	}

	@Override
	public ChequeResult loadChequeResult() {
		return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
	}

	/**
	 * Zero means success. Any other code throws ShtrihCashRegisterExeption with that code and the
	 * driver's description of the result.
	 */
	void checkResult(final int ret) throws CashRegisterException {
		if (ret != 0) {
			throw new ShtrihCashRegisterExeption(ret, shtrihCashRegister.Get_ResultCodeDescription());
		}
	}

	/**
	 * Ожидание завершения печати по расширенному режиму ККТ.
	 * @throws CashRegisterException
	 */
	void waitPrinting() throws CashRegisterException {
		// Polls the status. Advanced mode 0 returns, 1 throws with code 107, and 2 or 3 throw with
		// code 108. Modes 4 and 5 sleep 200 ms and poll again. Any other value polls again at
		// once, because the switch has no default. An interrupt during the sleep is logged and
		// polling goes on.
		while (true) {
			checkResult(shtrihCashRegister.GetECRStatus());
			final int status = shtrihCashRegister.Get_ECRAdvancedMode();
			switch (status) {
			case 0:
				return;
			case 1:
				throw new ShtrihCashRegisterExeption(107, "Нет бумаги в кассе");
			case 2:
			case 3:
				throw new ShtrihCashRegisterExeption(108, "Нет бумаги в кассе");
			case 4:
			case 5:
				// ждём, пока касса завершит печать
				try {
					Thread.sleep(200);
				} catch (final InterruptedException e) {
					LOG.warn(e.getMessage());
				}
				break;
			}
		}
	}

	/**
	 * Copies the INN, device serial, FN serial and FN expiry into cashRegisterModel. Each read
	 * throws on failure, which stops construction.
	 */
	private void fillModelFromDevice() throws CashRegisterException {
		cashRegisterModel.setInn(getInn());
		cashRegisterModel.setSerialNumber(getSerialNumber());

		final FnData fnData = getFnData();
		cashRegisterModel.setFnNumber(fnData.fnSerial);
		cashRegisterModel.setFnDate(fnData.fnDate);
	}

	/**
	 * Requests the ECR status and returns the INN it reports.
	 */
	protected String getInn() throws CashRegisterException {
		shtrihCashRegister.Set_Password(30);
		checkResult(shtrihCashRegister.GetECRStatus());
		return shtrihCashRegister.Get_INN();
	}

	/**
	 * Gets the number of the table that holds the serial from model parameter DPE_FsTableNumber,
	 * then reads row 1, field 1 of that table. On a firmware exception, an ElvesCashRegister
	 * instance reads table 2 instead; every other case rethrows.
	 */
	protected String getSerialNumber() throws CashRegisterException {
		int fnTableNumber;
		try {
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_ModelParamNumber(ShtrihDeviceProperties.DPE_FsTableNumber);
			checkResult(shtrihCashRegister.ReadModelParamValue());
			fnTableNumber = shtrihCashRegister.Get_ModelParamValue();
			shtrihCashRegister.Set_TableNumber(fnTableNumber);
			shtrihCashRegister.Set_FieldNumber(1);
			shtrihCashRegister.Set_RowNumber(1);
			checkResult(shtrihCashRegister.ReadTable());
		} catch (final ShtrihCashRegisterExeption e) {
			if (e.isFirmwareException()) {
				LOG.warn(e.getMessage());
				if (this instanceof ElvesCashRegister) {
					return getSerialNumberElsves();
				}
				else throw e;
			} else {
				throw e;
			}
		}
		return shtrihCashRegister.Get_ValueOfFieldString();
	}

	/**
	 * Reads row 1, field 1 of table 2 with password 30.
	 */
	private String getSerialNumberElsves() throws CashRegisterException {
		shtrihCashRegister.Set_Password(30);
		shtrihCashRegister.Set_TableNumber(2);
		shtrihCashRegister.Set_FieldNumber(1);
		shtrihCashRegister.Set_RowNumber(1);
		checkResult(shtrihCashRegister.ReadTable());
		return shtrihCashRegister.Get_ValueOfFieldString();
	}

	/**
	 * Result 161 from FNGetSerial is not treated as an error here: the serial stays empty and the
	 * date stays 0. Otherwise it reads the serial and the expiry time, storing the date as
	 * milliseconds since the epoch.
	 */
	private FnData getFnData() throws CashRegisterException {
		String serial = "";
		long date = 0L;
		shtrihCashRegister.Set_Password(30);
		final int retCode = shtrihCashRegister.FNGetSerial();

		if (retCode != 161) { //161 эквивалентно 0xA1
			checkResult(retCode);
			serial = shtrihCashRegister.Get_SerialNumber();
			shtrihCashRegister.Set_Password(30);

			checkResult(shtrihCashRegister.FNGetExpirationTime());
			date = shtrihCashRegister.Get_Date().getTime();
		}

		return new FnData(serial, date);
	}

	/**
	 * Returns the raw result so correctionReceipt can pass it to checkResult.
	 */
	private int beginCorrection() {
		shtrihCashRegister.Set_Password(30);
		return shtrihCashRegister.FNBeginCorrectionReceipt();
	}

	/**
	 * Fills the correction fields and returns the raw result of FNBuildCorrectionReceipt2.
	 * CorrectionType.INDEPENDENTLY sends 0 and any other type sends 1; the calculation sign is
	 * always 1. Summ1 holds the total, Summ2 the cash part and Summ3 the card part. Example:
	 * closeType 1 with sum 50000 gives Summ1 50000, Summ2 0 and Summ3 50000.
	 */
	private int printCorrectionReceipt(final CorrectionType correctionType, final VatTax tax, final TaxSystem taxSystem,
			final int closeType, final long sum, final long taxSum) {
		shtrihCashRegister.Set_Password(30);
		shtrihCashRegister.Set_CorrectionType(correctionType == CorrectionType.INDEPENDENTLY ? 0 : 1);
		shtrihCashRegister.Set_CalculationSign(1);

		shtrihCashRegister.Set_Summ1(sum);

		// A closeType other than 0 or 1 sets neither Summ2 nor Summ3, so the driver keeps whatever
		// values they had.
		if (closeType == 0) { // оплата наличными
			shtrihCashRegister.Set_Summ2(sum);
			shtrihCashRegister.Set_Summ3(0);
		} else if (closeType == 1) { // оплата безналичными
			shtrihCashRegister.Set_Summ2(0);
			shtrihCashRegister.Set_Summ3(sum);
		}

		shtrihCashRegister.Set_Summ4(0);
		shtrihCashRegister.Set_Summ5(0);
		shtrihCashRegister.Set_Summ6(0);

		// taxSum goes into Summ7 to Summ12, depending on the rate. Any rate without a case here,
		// such as VAT_5, zeroes all those slots.
		switch (tax) {
		case VAT_NO:
			shtrihCashRegister.Set_Summ7(0);
			shtrihCashRegister.Set_Summ8(0);
			shtrihCashRegister.Set_Summ9(0);
			shtrihCashRegister.Set_Summ10(taxSum);
			shtrihCashRegister.Set_Summ11(0);
			shtrihCashRegister.Set_Summ12(0);
			break;
		case VAT_18:
		case VAT_20:
			shtrihCashRegister.Set_Summ7(taxSum);
			shtrihCashRegister.Set_Summ8(0);
			shtrihCashRegister.Set_Summ9(0);
			shtrihCashRegister.Set_Summ10(0);
			shtrihCashRegister.Set_Summ11(0);
			shtrihCashRegister.Set_Summ12(0);
			break;
		case VAT_10:
			shtrihCashRegister.Set_Summ7(0);
			shtrihCashRegister.Set_Summ8(taxSum);
			shtrihCashRegister.Set_Summ9(0);
			shtrihCashRegister.Set_Summ10(0);
			shtrihCashRegister.Set_Summ11(0);
			shtrihCashRegister.Set_Summ12(0);
			break;
		case VAT_0:
			shtrihCashRegister.Set_Summ7(0);
			shtrihCashRegister.Set_Summ8(0);
			shtrihCashRegister.Set_Summ9(taxSum);
			shtrihCashRegister.Set_Summ10(0);
			shtrihCashRegister.Set_Summ11(0);
			shtrihCashRegister.Set_Summ12(0);
			break;
		case VAT_118:
		case VAT_120:
			shtrihCashRegister.Set_Summ7(0);
			shtrihCashRegister.Set_Summ8(0);
			shtrihCashRegister.Set_Summ9(0);
			shtrihCashRegister.Set_Summ10(0);
			shtrihCashRegister.Set_Summ11(taxSum);
			shtrihCashRegister.Set_Summ12(0);
			break;
		case VAT_110:
			shtrihCashRegister.Set_Summ7(0);
			shtrihCashRegister.Set_Summ8(0);
			shtrihCashRegister.Set_Summ9(0);
			shtrihCashRegister.Set_Summ10(0);
			shtrihCashRegister.Set_Summ11(0);
			shtrihCashRegister.Set_Summ12(taxSum);
			break;
		default:
			shtrihCashRegister.Set_Summ7(0);
			shtrihCashRegister.Set_Summ8(0);
			shtrihCashRegister.Set_Summ9(0);
			shtrihCashRegister.Set_Summ10(0);
			shtrihCashRegister.Set_Summ11(0);
			shtrihCashRegister.Set_Summ12(0);
			break;
		}

		// Same rule as payCheque: KKT sends no tax type, and an unmapped system sends -1.
		if (taxSystem != TaxSystem.KKT) {
			shtrihCashRegister.Set_TaxType(getTaxSystemCode(taxSystem));
		}

		return shtrihCashRegister.FNBuildCorrectionReceipt2();

	}

	/**
	 * Skips the device write when enable already equals enableFull. The value is written inverted:
	 * true writes 0 to table 1, field 49, and false writes 1. enableFull changes only after a
	 * successful write.
	 */
	public void enableFullReport(final boolean enable) throws CashRegisterException {
		if (enable == enableFull) {
			return;
		}
		synchronized(LOCK){
			shtrihCashRegister.Set_Password(30);
			shtrihCashRegister.Set_TableNumber(1);
			shtrihCashRegister.Set_FieldNumber(49);
			shtrihCashRegister.Set_RowNumber(1);
			shtrihCashRegister.Set_ValueOfFieldInteger(enable ? 0 : 1);
			checkResult(shtrihCashRegister.WriteTable());
		}
		enableFull = enable;
	}

	/**
	 * Reads the document number property; each ChequeResult in this class uses it.
	 */
	long getCheckNumber() {
		return shtrihCashRegister.Get_DocumentNumber();
	}

	/**
	 * Maps a VAT rate to the driver's tax index. Paired rates share an index: VAT_18 and VAT_20
	 * give 1, and VAT_118 and VAT_120 give 5. An unmapped rate gives -1. Correction receipts use
	 * Summ7 to Summ12 instead, and there VAT_5, VAT_7, VAT_105, VAT_107, VAT_22 and VAT_122 all
	 * fall to the default.
	 */
	int getTaxNumber(final VatTax tax) {
		switch (tax) {
		case VAT_NO:
			return 0;
		case VAT_18:
		case VAT_20:
			return 1;
		case VAT_10:
			return 2;
		case VAT_0:
			return 3;
		case VAT_118:
		case VAT_120:
			return 5;
		case VAT_110:
			return 6;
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
		default:
			break;
		}
		return -1;
	}

	/**
	 * Задаёт название типа оплаты безналичными (таблица 5, ряд 2).
	 */
	private void configureCardPaymentType() throws CashRegisterException {
		shtrihCashRegister.Set_Password(30);
		shtrihCashRegister.Set_TableNumber(5);
		shtrihCashRegister.Set_FieldNumber(1);
		shtrihCashRegister.Set_RowNumber(2);
		shtrihCashRegister.Set_ValueOfFieldString("БЕЗНАЛИЧНЫМИ");
		checkResult(shtrihCashRegister.WriteTable());
	}

	@Override
	public void addQrCode(final String content) throws CashRegisterException {
		printQrCode(content);
	}

	@Override
	public void addText(final String text) throws CashRegisterException {
		printText(text);
	}

	@Override
	public void addLine(final int count) throws CashRegisterException {
		printLine(count);
	}

	@Override
	public void addTextCenter(final String text) throws CashRegisterException {
		// A null text is printed as an empty string.
		printTextCenter(text != null ? text : "");
	}

	@Override
	public void addHeaderString(final String text) throws CashRegisterException {
		printString(text);
	}

	/**
	 * Does anything only under FFD_12. It opens a composite tag with the given number, adds each
	 * entry as a type 7 string tag, then sends the composite in finally, so it goes out even after
	 * a failed entry. Failures while adding are logged and not rethrown.
	 */
	public void sendSTLVTag(final Integer tagNumber, final Map<Integer, String> listTags) throws CashRegisterException {
		if (ffdVersion==FFD.FFD_12){
			shtrihCashRegister.Set_TagNumber(tagNumber);
			shtrihCashRegister.FNBeginSTLVTag();
			try {
				for (final Map.Entry<Integer, String> tag : listTags.entrySet()) {
					shtrihCashRegister.Set_TagNumber(tag.getKey());
					shtrihCashRegister.Set_TagType(7);
					shtrihCashRegister.Set_TagValueStr(tag.getValue());
					checkResult(shtrihCashRegister.FNAddTag());
				}
			} catch (final Exception exception) {
				LOG.error(exception.getMessage());
			} finally {
				shtrihCashRegister.FNSendSTLVTag();
			}
		}
	}
	@Override
	public void addCustomerTags() throws CashRegisterException {
		LOG.debug("Check has Customer tags: ");
		if (MapUtils.isNotEmpty(customerTagsStorage)) {
			sendSTLVTag(CUSTOMER_TAGS, customerTagsStorage);
		}
		LOG.debug("Customer tags added");
		customerTagsStorage.clear();
	}

	@Override
	public void setKMTimeout(final Integer timeout) {
		try {
			synchronized (LOCK) {
				shtrihCashRegister.Set_Password(30);
				shtrihCashRegister.Set_TableNumber(19);
				shtrihCashRegister.Set_FieldNumber(8);
				shtrihCashRegister.Set_RowNumber(1);
				shtrihCashRegister.Set_ValueOfFieldInteger(timeout);
				checkResult(shtrihCashRegister.WriteTable());
			}
		} catch (final CashRegisterException ex) {
			LOG.error("Should not happen", ex);
		}
	}

	@Override
	public void setPrinted(final Boolean print) {
		try {
			synchronized (LOCK) {
				shtrihCashRegister.Set_Password(30);
				shtrihCashRegister.Set_TableNumber(17);
				shtrihCashRegister.Set_FieldNumber(7);
				shtrihCashRegister.Set_RowNumber(1);
				shtrihCashRegister.Set_ValueOfFieldInteger(print ? 0 : 1);
				checkResult(shtrihCashRegister.WriteTable());
			}
		} catch (final CashRegisterException ex) {
			LOG.error("Should not happen", ex);
		}
	}


	/**
	 * Holds the FN serial and the expiry time in milliseconds. An empty serial with date 0 means
	 * FNGetSerial returned 161.
	 */
	protected static class FnData {
		private final String fnSerial;
		private final Long fnDate;

		FnData(final String fnSerial, final Long fnDate) {
			this.fnSerial = fnSerial;
			this.fnDate = fnDate;
		}
	}
}
