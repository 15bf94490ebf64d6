/*
 * Registers the POScenter-BANK-01Ф model under the POS_CENTER manufacturer with ID 0x2D, taking
 * all behaviour from PosCenterCashRegister unchanged.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;

public class PosCenterBank1FCashRegister extends PosCenterCashRegister {

    public static final int CASH_REGISTER_ID = 0x2D;
    /**
     * The last argument is 1 here, while every config built by PosCenterCashRegister's helper
     * passes 0.
     */
    public static final RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(
            Manufacturer.POS_CENTER.getName(), "POScenter-BANK-01Ф", CASH_REGISTER_ID, 1);

    public PosCenterBank1FCashRegister(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
    }
}
