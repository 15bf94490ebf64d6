/*
 * Driver for many Shtrih models that share one table layout and command flow. Configuration goes
 * through the inherited shtrihCashRegister object: set password, table, field and row, call
 * ReadTable or WriteTable, let checkResult check the code, and only then read the value. The OFD
 * and Z-report methods hold LOCK for their whole sequence, while getInn and hasNds20Support do not
 * take it themselves. The class is final, so these overrides cannot be changed by subclassing.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import java.util.Arrays;
import java.util.List;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ChequeResult;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.model.OfdSettings;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;

public final class ShtrihCommonCashRegister extends ShtrihCashRegister {

    /**
     * IDs repeat: 0xFC and 0xfa each appear twice, and 0x98 is shared by Штрих-НАНО and
     * Штрих-ЭЛВЕС-МФ (ВИКО), so an ID alone can match several entries. IDs 0x98 and 0x19 are also
     * the CASH_REGISTER_IDs of NanoCashRegister and OnlineCashRegister. The list is fixed-size.
     */
    public static final List<RegisterConfig> CASH_REGISTER_CONFIGS = Arrays.asList(
        newRegisterConfig("Штрих-NCR-001Ф", 0x11),
        newRegisterConfig("Штрих-ЗНАК-МЗ", 0x25),
        newRegisterConfig("Штрих-ЛАЙТ-01Ф", 0xFC),
        newRegisterConfig("Штрих-ЛАЙТ-02Ф (с УМ)", 0xFC), 
        newRegisterConfig("Штрих-МИНИ-01Ф (50)", 0x32),
        newRegisterConfig("Штрих-МИНИ-01Ф (7)", 0x7),
        newRegisterConfig("Штрих-МИНИ-02Ф", 0x33),
        newRegisterConfig("Штрих-М-01Ф", 0xfa),
        newRegisterConfig("Штрих-М-02Ф (с УМ - 250)", 0xfa),
        newRegisterConfig("Штрих-М-02Ф (с УМ - 239)", 0xef),
        newRegisterConfig("Штрих-НАНО", 0x98),
        newRegisterConfig("Штрих-ОНЛАЙН", 0x19),
        newRegisterConfig("Штрих-СИТИ-Ф", 0x2F),
        newRegisterConfig("Штрих-ФР-01Ф (с УМ - 4)", 0x4),
        newRegisterConfig("Штрих-ФР-01Ф (с УМ - 249)", 0xf9),
        newRegisterConfig("Штрих-ФР-01Ф (v 2)", 0x34),
        newRegisterConfig("Штрих-ФР-02Ф", 0x2C),
        newRegisterConfig("Штрих-ЭЛВЕС-МФ", 0x99),
        newRegisterConfig("Штрих-ЭЛВЕС-МФ (с УМ)", 0x96),
        newRegisterConfig("Штрих-ЭЛВЕС-МФ (ВИКО)", 0x98),
        newRegisterConfig("Штрих-ЭЛВЕС-МИНИ-Ф (с УМ)", 0xc8),
        newRegisterConfig("Штрих-ЭЛВЕС-ФР-Ф", 0x2B)
    );

    public ShtrihCommonCashRegister(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
    }

    @Override
    protected String getInn() throws CashRegisterException {
        // Reads row 1, field 2 of table 18 as a string; Get_ValueOfFieldString runs only after
        // checkResult accepts the ReadTable code.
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
        // Build 99 gives false, while build 100 and later give true; the build comes from the
        // status that Get_ECRModeStatus just fetched.
        return shtrihCashRegister.Get_ECRBuild() >= 100;
    }

    @Override
    public OfdSettings getOfdSettings() throws CashRegisterException {
        synchronized (LOCK) {
            String host;
            int port;

            // The host is read first from table 19, row 1, field 1 as a string.
            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.Set_TableNumber(19);
            shtrihCashRegister.Set_FieldNumber(1);
            shtrihCashRegister.Set_RowNumber(1);
            checkResult(shtrihCashRegister.ReadTable());
            host = shtrihCashRegister.Get_ValueOfFieldString();

            // Every parameter is set again before the second read; only the field changes, to 2,
            // and the port is read as an integer.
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
            // A null settings throws NullPointerException before any write. If checkResult throws
            // for the host write, the port write is skipped, leaving only the host changed.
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
            // The session close is begun before the cashier INN is set and the report with
            // cleaning is printed.
            shtrihCashRegister.FNBeginCloseSession();
            setCashierInn(userInn);
            int ResultCode = shtrihCashRegister.PrintReportWithCleaning();
            // Result code 115 returns at once, skipping checkResult and waitPrinting; any other
            // code must pass checkResult first.
            if (ResultCode == 115) {
                return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
            }
            checkResult(ResultCode);
            waitPrinting();
            // Receipt number and date are read only after waitPrinting returns, so they reflect
            // the printed report.
            return new ChequeResult(String.valueOf(getCheckNumber()), getDate());
        }
    }

    /**
     * Fixes the manufacturer to SHTRIKH and the last argument to 0 for every entry in the list.
     */
    private static RegisterConfig newRegisterConfig(final String modelName, final int deviceId) {
        return new RegisterConfig(Manufacturer.SHTRIKH.getName(), modelName, deviceId, 0);
    }

}
