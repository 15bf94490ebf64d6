/*
 * Driver for the Shtrih model with device ID 0x19 (25). At construction it uses the connector's
 * connection type to choose whether the driver object runs Ethernet over driver. Table access
 * follows one pattern: set password, table, field and row on the inherited shtrihCashRegister,
 * call ReadTable or WriteTable, pass the code to checkResult, then read the value. getOfdSettings,
 * setOfdSettings and reportZ hold LOCK across the whole sequence, so parameters set by one thread
 * are not overwritten by another before they are used.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;

/**
 * Штрих-ОНЛАЙН.
 */
public class OnlineCashRegister extends ShtrihCashRegister {

    private static final Logger LOG = LoggerFactory.getLogger(OnlineCashRegister.class);

    public static final int CASH_REGISTER_ID = 0x19;
    public static final RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(
            Manufacturer.SHTRIKH.getName(), "ОНЛАЙН", CASH_REGISTER_ID, 0);

    public OnlineCashRegister(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
        // Runs once per instance right after the superclass constructor, so every later command
        // goes out with the chosen AutoEoD mode.
        configureEthernetOverDriver(connector);
    }

    /**
     * Only ConnectionType.CABLE turns AutoEoD on; any other type, including a null type, falls
     * into the else branch and turns it off.
     */
    private void configureEthernetOverDriver(ShtrihConnector connector) {
        if (connector.getConnectionType() == ConnectionType.CABLE) {
            LOG.debug("Set ethernet over driver enabled");
            shtrihCashRegister.Set_AutoEoD(true);
        } else {
            LOG.debug("Set ethernet over driver disabled");
            shtrihCashRegister.Set_AutoEoD(false);
        }
    }

    @Override
    protected String getInn() throws CashRegisterException {
        // Reads row 1, field 2 of table 18 as a string, fetched only after checkResult has
        // accepted the ReadTable code.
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
        // The threshold here is build 60325: build 60324 gives false, while 60325 and above give
        // true.
        return shtrihCashRegister.Get_ECRBuild() >= 60325;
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

            // Parameters are set again for the second read; only the field changes, to 2, and the
            // port is read as an integer.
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
            // A null settings throws NullPointerException here before any write; if checkResult
            // throws for the host write, the port is left unwritten.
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
            // The cashier INN is set between beginning the session close and printing the report.
            setCashierInn(userInn);
            int ResultCode = shtrihCashRegister.PrintReportWithCleaning();
            // Code 115 returns at once without checkResult or waitPrinting; any other code must
            // pass checkResult before printing is awaited.
            if (ResultCode == 115) {
                return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
            }
            checkResult(ResultCode);
            waitPrinting();
            return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
        }
    }

}
