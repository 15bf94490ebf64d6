/*
 * Drives a Shtrih-protocol register whose config registers it as id 153. Each operation is a
 * sequence of setter calls on `shtrihCashRegister`, then one device command whose return code goes
 * through `checkResult`. Table access follows a fixed pattern: set the password, table, field and
 * row, then the value for a write, then call ReadTable or WriteTable. Most multi-step exchanges
 * run under `LOCK`, so parameters and results of one command are not mixed with another thread's.
 * Totals are read from device money registers. Income and outcome are reported as zero and
 * unsupported, and the fiscal format is fixed at 1.05.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import java.util.HashMap;
import java.util.Map;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingDataParser;
import ru.zalnera.cashregister.commons.kkt.marking.MarkingProcessor;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ChequeType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;
import ru.zalnera.cashregister.commons.kkt.shtrih.marking.EarlyMarkingDataProcessor;

public class ElvesCashRegister extends ShtrihCashRegister {

	/**
	 * Register numbers passed to `Set_RegisterNumber` before `GetCashReg`. Only the cash and card
	 * registers (4, 5, 9, 10) are read. Overall sell and refund totals are computed from them
	 * rather than read from 0 or 1.
	 */
	private static final int SELL_SUM_REGISTER = 0;
	private static final int REFUND_SUM_REGISTER = 1;
	private static final int SELL_CASH_SUM_REGISTER = 4;
	private static final int SELL_CARD_SUM_REGISTER = 5;
	private static final int REFUND_CASH_SUM_REGISTER = 9;
	private static final int REFUND_CARD_SUM_REGISTER = 10;
	public static final int CASH_REGISTER_ID = 153;
	public static final RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(Manufacturer.SHTRIKH.getName(), "ЭЛВЕС – МФ", CASH_REGISTER_ID, 1);

	/**
	 * Caches the last value written by `disableDisplayTimeout` so that repeated calls with the
	 * same flag skip the device write. It starts false, so the first `initializeFeature` call does
	 * write.
	 */
	private boolean isDisplayTimeout;

	protected static final MarkingDataParser markingDataParser = new MarkingDataParser();

	/**
	 * Returns a new early-format processor on each call, which matches the fixed FFD_105 version
	 * reported by `getFfdVersion`.
	 */
	@Override
	public MarkingProcessor generateMarkingProcessor() throws CashRegisterException {
		return new EarlyMarkingDataProcessor(new MarkingDataParser());
	}

	public ElvesCashRegister(ShtrihConnector connector) throws CashRegisterException {
		super(connector);

		// Automatic end-of-day handling is switched off as part of construction, before any other
		// command is sent.
		shtrihCashRegister.Set_AutoEoD(false);
		isDisplayTimeout = false;
	}
	
	/**
	 * Only writes the cashier name and INN into the device table; no shift is opened here.
	 */
	@Override
	public void login(String userName, String userInn) throws CashRegisterException {
		setCashierName(userName);
		setCashierInn(userInn);
	}

	@Override
	public ChequeResult openShift() throws CashRegisterException {
		synchronized (LOCK) {
			// Password 30 is set before each session and table command in this class.
			shtrihCashRegister.Set_Password(30L);
			shtrihCashRegister.FNBeginOpenSession();
			int openSessionId = shtrihCashRegister.OpenSession();
			// Return codes 184 and 115 skip both the error check and the print wait. The method
			// then still returns the current check number and date, as it does on success.
			if (openSessionId != 184 && openSessionId != 115) {
				checkResult(openSessionId);
				waitPrinting();
			}
			return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}

	@Override
	public ChequeResult reportZ(boolean useSimpleForm) throws CashRegisterException {
		synchronized (LOCK) {
			shtrihCashRegister.Set_Password(30L);
			shtrihCashRegister.FNBeginCloseSession();
			int closeSessionId = shtrihCashRegister.PrintReportWithCleaning();
			// Only 115 is let through when closing; every other non-zero code throws before any
			// print wait.
			if (closeSessionId != 115) {
				checkResult(closeSessionId);
				waitPrinting();
			}
			return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
		}
	}

	@Override
	public void openCheque(ChequeType checkType, TaxSystem taxSystem) throws CashRegisterException {
		synchronized (LOCK) {
			// Any cheque still open is cancelled before the new check type is set and OpenCheck is
			// sent.
			cancelChequeNoEx();
			// Sell maps to check type 0 and return to 2. Any other ChequeType leaves the check
			// type as it was last set.
			if (checkType == ChequeType.CHEQUE_TYPE_SELL) {
				shtrihCashRegister.Set_CheckType(0);
			} else if (checkType == ChequeType.CHEQUE_TYPE_RETURN) {
				shtrihCashRegister.Set_CheckType(2);
			}
			checkResult(shtrihCashRegister.OpenCheck());
			waitPrinting();
		}
	}

	@Override
	protected void setCashierName(String userName) throws CashRegisterException {
		// The position field is overwritten with a single space every time the name is written.
		setUserPosition(" ");
		shtrihCashRegister.Set_Password(30L);
		// Row 8 of table 3 holds the cashier data written by this class: field 4 for the name, 5
		// for the position and 6 for the INN.
		shtrihCashRegister.Set_TableNumber(3);
		shtrihCashRegister.Set_RowNumber(8);
		shtrihCashRegister.Set_FieldNumber(4);
		shtrihCashRegister.Set_ValueOfFieldString(userName);
		checkResult(shtrihCashRegister.WriteTable());
	}

	private void setUserPosition(String position) throws CashRegisterException {
		shtrihCashRegister.Set_Password(30L);
		shtrihCashRegister.Set_TableNumber(3);
		shtrihCashRegister.Set_RowNumber(8);
		shtrihCashRegister.Set_FieldNumber(5);
		shtrihCashRegister.Set_ValueOfFieldString(position);
		checkResult(shtrihCashRegister.WriteTable());
	}

	@Override
	protected void setCashierInn(String cashierInn) throws CashRegisterException {
		shtrihCashRegister.Set_Password(30L);
		shtrihCashRegister.Set_TableNumber(3);
		shtrihCashRegister.Set_RowNumber(8);
		shtrihCashRegister.Set_FieldNumber(6);
		shtrihCashRegister.Set_ValueOfFieldString(cashierInn);
		checkResult(shtrihCashRegister.WriteTable());
	}

	@Override
	protected String getInn() throws CashRegisterException {
		shtrihCashRegister.Set_Password(30L);
		// The INN is read as a string from table 11, row 1, field 1.
		shtrihCashRegister.Set_TableNumber(11);
		shtrihCashRegister.Set_FieldNumber(1);
		shtrihCashRegister.Set_RowNumber(1);
		checkResult(shtrihCashRegister.ReadTable());
		return shtrihCashRegister.Get_ValueOfFieldString();
	}

	@Override
	protected void setSum(int paymentType, long sum) {
		// Payment types 0 to 4 map to `Summ1` to `Summ5`. Any other value is ignored without an
		// error.
		switch (paymentType) {
			case 0:
				shtrihCashRegister.Set_Summ1(sum);
				break;
			case 1:
				shtrihCashRegister.Set_Summ2(sum);
				break;
			case 2:
				shtrihCashRegister.Set_Summ3(sum);
				break;
			case 3:
				shtrihCashRegister.Set_Summ4(sum);
				break;
			case 4:
				shtrihCashRegister.Set_Summ5(sum);
		}
	}

	@Override
	public boolean hasNds20Support() {
		return true;
	}

	@Override
	public long getSellTotalSum() throws CashRegisterException {
		// Adds the card and cash sell registers. For example, a card total of 30000 plus a cash
		// total of 20000 gives 50000.
		return getCardSellTotalSum() + getCashSellTotalSum();
	}

	@Override
	public long getRefundTotalSum() throws CashRegisterException {
		return getCardRefundTotalSum() + getCashRefundTotalSum();
	}

	@Override
	public long getIncomeTotalSum() throws CashRegisterException {
		// Reports zero, consistent with `isCashIncomeSupported` and `isCashOutcomeSupported`
		// returning false.
		return 0L;
	}

	@Override
	public long getOutcomeTotalSum() throws CashRegisterException {
		return 0L;
	}

	@Override
	public long getCurrentMoneyTotalSum() throws CashRegisterException {
		// Cash on hand is cash sells minus cash refunds, for example 50000 − 12000 = 38000. Each
		// getter takes the lock on its own, so the two reads are separate device queries.
		return getCashSellTotalSum() - getCashRefundTotalSum();
	}

	@Override
	public long getCashSellTotalSum() throws CashRegisterException {
		synchronized (LOCK) {
			// `GetCashReg` reads the register selected just before it. The lock keeps the select,
			// read and fetch together so another thread cannot change the register number in
			// between.
			shtrihCashRegister.Set_RegisterNumber(SELL_CASH_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getCardSellTotalSum() throws CashRegisterException {
		synchronized (LOCK) {
			shtrihCashRegister.Set_RegisterNumber(SELL_CARD_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getCashRefundTotalSum() throws CashRegisterException {
		synchronized (LOCK) {
			shtrihCashRegister.Set_RegisterNumber(REFUND_CASH_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public long getCardRefundTotalSum() throws CashRegisterException {
		synchronized (LOCK) {
			shtrihCashRegister.Set_RegisterNumber(REFUND_CARD_SUM_REGISTER);
			checkResult(shtrihCashRegister.GetCashReg());
			return shtrihCashRegister.Get_ContentsOfCashRegister();
		}
	}

	@Override
	public OfdSettings getOfdSettings() throws CashRegisterException {
		synchronized (LOCK) {
			shtrihCashRegister.Set_Password(30L);
			// Table 12, row 1 holds the OFD host as a string in field 1 and the port as an integer
			// in field 2. `setOfdSettings` writes the same layout.
			shtrihCashRegister.Set_TableNumber(12);
			shtrihCashRegister.Set_FieldNumber(1);
			shtrihCashRegister.Set_RowNumber(1);
			checkResult(shtrihCashRegister.ReadTable());
			String host = shtrihCashRegister.Get_ValueOfFieldString();
			shtrihCashRegister.Set_Password(30L);
			shtrihCashRegister.Set_TableNumber(12);
			shtrihCashRegister.Set_FieldNumber(2);
			shtrihCashRegister.Set_RowNumber(1);
			checkResult(shtrihCashRegister.ReadTable());
			int port = shtrihCashRegister.Get_ValueOfFieldInteger();
			return new OfdSettings(host, port);
		}
	}

	@Override
	public void setOfdSettings(OfdSettings settings) throws CashRegisterException {
		synchronized (LOCK) {
			shtrihCashRegister.Set_Password(30L);
			shtrihCashRegister.Set_TableNumber(12);
			shtrihCashRegister.Set_FieldNumber(1);
			shtrihCashRegister.Set_RowNumber(1);
			shtrihCashRegister.Set_ValueOfFieldString(settings.getHost());
			checkResult(shtrihCashRegister.WriteTable());
			shtrihCashRegister.Set_Password(30L);
			shtrihCashRegister.Set_TableNumber(12);
			shtrihCashRegister.Set_FieldNumber(2);
			shtrihCashRegister.Set_RowNumber(1);
			shtrihCashRegister.Set_ValueOfFieldInteger(settings.getPort());
			checkResult(shtrihCashRegister.WriteTable());
		}
	}

	@Override
	public boolean isCashIncomeSupported() {
		return false;
	}

	@Override
	public boolean isCashOutcomeSupported() {
		return false;
	}

	private void disableDisplayTimeout(boolean enable) throws CashRegisterException {
		// Skips the write when the requested state equals the cached one.
		if (isDisplayTimeout == enable) {
			return;
		}
		shtrihCashRegister.Set_Password(30L);
		shtrihCashRegister.Set_TableNumber(2);
		shtrihCashRegister.Set_FieldNumber(20);
		shtrihCashRegister.Set_RowNumber(1);
		// When `enable` is true, 0 is written to table 2, row 1, field 20, and otherwise 1. The
		// cache is updated only after WriteTable returns 0.
		shtrihCashRegister.Set_ValueOfFieldInteger(enable ? 0 : 1);
		checkResult(shtrihCashRegister.WriteTable());
		isDisplayTimeout = enable;
	}

	@Override
	public void feedCheque(int lines) throws CashRegisterException {
		synchronized (LOCK) {
			// Each line is fed by printing the string "\b". When `lines` is zero or negative
			// nothing is printed, but `waitPrinting` still runs.
			for (int i = 0; i < lines; ++i) {
				shtrihCashRegister.Set_StringForPrinting("\b");
				checkResult(shtrihCashRegister.PrintString());
			}
			waitPrinting();
		}
	}

	@Override
	public void cancelCheque() throws CashRegisterException {
		// Throws on any non-zero cancel code before waiting for printing.
		checkResult(shtrihCashRegister.CancelCheck());
		waitPrinting();
	}

	@Override
	public void initializeFeature() throws CashRegisterException {
		// Passes true, so only the first call after construction writes to the device table.
		disableDisplayTimeout(true);
	}

	@Override
	public boolean isCashRegisterAvailableForPrint() throws CashRegisterException {
		// Always reports the register as available, without querying the device.
		return true;
	}

	@Override
	public int getShiftNumber() throws CashRegisterException {
		synchronized (LOCK) {
			// The status must be fetched successfully before `Get_SessionNumber` returns the
			// current shift number.
			checkResult(shtrihCashRegister.GetECRStatus());
			return shtrihCashRegister.Get_SessionNumber();
		}
	}

	@Override
	protected void setMarkingCode(String markingType, String markingCode) throws CashRegisterException {
		// Builds a one-entry parameter map holding only the marking code and hands it to
		// `creatureTag105`. `markingType` is not passed on.
		Map<String, String> parseParameter = new HashMap<>();
		parseParameter.put(MarkingProcessor.ParametrMarkingCode, markingCode);
		creatureTag105(parseParameter);
	}

	@Override
	public FFD getFfdVersion() throws CashRegisterException {
		return FFD.FFD_105;
	}
}
