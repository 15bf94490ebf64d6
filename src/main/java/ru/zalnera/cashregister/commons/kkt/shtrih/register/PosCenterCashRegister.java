/*
 * Lists the POS_CENTER models served by the inherited ShtrihCashRegister behaviour; the class adds
 * no overrides of its own.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import java.util.Arrays;
import java.util.List;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;

public class PosCenterCashRegister extends ShtrihCashRegister {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. ID 1 appears twice, so the ID alone does not pick out one
     * entry.
     */
    public static final List<RegisterConfig> CASH_REGISTER_CONFIGS = Arrays.asList(
            newRegisterConfig("POScenter-02Ф (v 003)", 0x31),
            newRegisterConfig("POScenter-02Ф (v 004)", 1),
            newRegisterConfig("POScenter-03ФМ", 1),
    
            newRegisterConfig("Ритейл-01Ф (ФМ)", 0x16),
            newRegisterConfig("Ритейл-02Ф", 0x2C),
            newRegisterConfig("Ритейл-КОМБО-01Ф", 0x30)
    );

    public PosCenterCashRegister(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
    }
    
    /**
     * Fixes the manufacturer to POS_CENTER and the last argument to 0 for every entry in the list
     * above.
     */
    private static RegisterConfig newRegisterConfig(final String modelName, final int deviceId) {
        return new RegisterConfig(Manufacturer.POS_CENTER.getName(), modelName, deviceId, 0);
    }

}
