/*
 * Shtrih model config bound to ConnectionType.LOCALHOST that builds on SmartPosCore and changes
 * two things: the cashier INN is never sent, and NDS 20 support is always reported.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;

public class ShtrihCardFCashRegister extends SmartPosCore {

    public static final int CASH_REGISTER_ID = 0x2D;
    /**
     * Uses the six-argument RegisterConfig form, which also fixes the LOCALHOST connection type;
     * ID 0x2D equals PosCenterBank1FCashRegister's.
     */
    public static final RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(
            Manufacturer.SHTRIKH.getName(),
            "Штрих-Карт-Ф",
            CASH_REGISTER_ID,
            null,
            1,
            ConnectionType.LOCALHOST);

    public ShtrihCardFCashRegister(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
    }

    // ИНН кассира для этой модели не передаётся
    @Override
    protected void setCashierInn(String cashierInn) throws CashRegisterException {

    }

    @Override
    public boolean hasNds20Support() {
        return true;
    }

}
