/*
 * Lists the RR_ELECTRO models served by the inherited ShtrihCashRegister behaviour, with no
 * overrides.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import java.util.Arrays;
import java.util.List;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;

public class RRElectroCashRegister extends ShtrihCashRegister {

    /**
     * Each ID in this list is distinct, but 0x19 is also OnlineCashRegister's ID; only the
     * manufacturer name tells those entries apart. The list is fixed-size.
     */
    public static final List<RegisterConfig> CASH_REGISTER_CONFIGS = Arrays.asList(
            newRegisterConfig("РР-Электро РР-01Ф (RR-01K)", 0x18),
            newRegisterConfig("РР-Электро РР-02Ф (RR-02K)", 0x17),
            newRegisterConfig("РР-Электро РР-03Ф (RR-03K)", 0x1A),
            newRegisterConfig("РР-Электро РР-04Ф (RR-04K)", 0x19),
            newRegisterConfig("РР-Электро РР-04Ф (154)", 0x9A)
    );

    public RRElectroCashRegister(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
    }

    /**
     * Fixes the manufacturer to RR_ELECTRO and the last argument to 0 for every entry.
     */
    private static RegisterConfig newRegisterConfig(final String modelName, final int deviceId) {
        return new RegisterConfig(Manufacturer.RR_ELECTRO.getName(), modelName, deviceId, 0);
    }
}
