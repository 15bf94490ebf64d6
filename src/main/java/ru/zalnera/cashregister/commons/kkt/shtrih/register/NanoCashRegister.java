/*
 * Driver for a Shtrih model with device ID 0x98 (152) that reads and writes its settings through
 * table cells of the shtrihCashRegister driver object inherited from ShtrihCashRegister. Each
 * table access sets password, table, field and row on that shared object. It then calls ReadTable
 * or WriteTable and passes the result code to checkResult before any value is read.
 * getOfdSettings, setOfdSettings and reportZ hold LOCK, so another thread cannot change those
 * parameters between setting them and the call that uses them.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;

public class NanoCashRegister extends ShtrihCashRegister {

    public static final int CASH_REGISTER_ID = 0x98;
    /**
     * Registers this class under the SHTRIKH manufacturer name with model "НАНО" and device ID
     * 0x98.
     */
    public static final RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(
            Manufacturer.SHTRIKH.getName() , "НАНО", CASH_REGISTER_ID, 0 );

    public NanoCashRegister(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
    }

    @Override
    protected String getInn() throws CashRegisterException {
        // Reads row 1, field 2 of table 18 as a string; the value is only fetched after
        // checkResult has accepted the ReadTable result code.
        shtrihCashRegister.Set_Password(30);
        shtrihCashRegister.Set_TableNumber(18);
        shtrihCashRegister.Set_FieldNumber(2);
        shtrihCashRegister.Set_RowNumber(1);
        checkResult(shtrihCashRegister.ReadTable());
        return shtrihCashRegister.Get_ValueOfFieldString();
    }

    // Поддержка НДС 20 определяется по номеру сборки ПО ККТ
    @Override
    public boolean hasNds20Support() throws CashRegisterException {
        shtrihCashRegister.Set_Password(30);
        checkResult(shtrihCashRegister.Get_ECRModeStatus());
        // The build is taken from the status that Get_ECRModeStatus fetched just above: build 99
        // gives false, build 100 or later gives true.
        return shtrihCashRegister.Get_ECRBuild() >= 100;
    }

    @Override
    public OfdSettings getOfdSettings() throws CashRegisterException {
        synchronized (LOCK) {
            String host;
            int port;

            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.Set_TableNumber(19);
            shtrihCashRegister.Set_FieldNumber(1);
            shtrihCashRegister.Set_RowNumber(1);
            checkResult(shtrihCashRegister.ReadTable());
            host = shtrihCashRegister.Get_ValueOfFieldString();

            // All four parameters are set again for the port read, because only the field changes
            // (to 2) and the port is read as an integer rather than a string.
            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.Set_TableNumber(19);
            shtrihCashRegister.Set_FieldNumber(2);
            shtrihCashRegister.Set_RowNumber(1);
            checkResult(shtrihCashRegister.ReadTable());
            port = shtrihCashRegister.Get_ValueOfFieldInteger();

            return new OfdSettings(host, port);
        }
    }

    @Override
    public void setOfdSettings(final OfdSettings settings) throws CashRegisterException {
        synchronized (LOCK) {
            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.Set_TableNumber(19);
            shtrihCashRegister.Set_FieldNumber(1);
            shtrihCashRegister.Set_RowNumber(1);
            // A null settings fails here with NullPointerException before anything is written; if
            // checkResult throws for the host write, the port write below is never attempted.
            shtrihCashRegister.Set_ValueOfFieldString(settings.getHost());
            checkResult(shtrihCashRegister.WriteTable());

            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.Set_TableNumber(19);
            shtrihCashRegister.Set_FieldNumber(2);
            shtrihCashRegister.Set_RowNumber(1);
            shtrihCashRegister.Set_ValueOfFieldInteger(settings.getPort());
            checkResult(shtrihCashRegister.WriteTable());
        }
    }

    @Override
    public ChequeResult reportZ(final boolean useSimpleForm) throws CashRegisterException {
        synchronized (LOCK) {
            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.FNBeginCloseSession();
            // The cashier INN is sent after the session close has begun and before the report is
            // printed.
            setCashierInn(userInn);
            int ResultCode = shtrihCashRegister.PrintReportWithCleaning();
            // Result code 115 is returned as success straight away, skipping both checkResult and
            // waitPrinting; every other code goes through checkResult.
            if (ResultCode == 115) {
                return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
            }
            checkResult(ResultCode);
            waitPrinting();
            // Receipt number and date are read from the device only after waitPrinting returns.
            return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
        }
    }

}
