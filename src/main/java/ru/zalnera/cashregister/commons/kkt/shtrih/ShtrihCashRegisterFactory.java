/*
 * Builds Shtrih cash registers. createShtrihConnector picks a Wi-Fi or cable connector from the
 * model, and create connects it and then chooses the register class by model id. Ids with their
 * own switch case are checked first, then any id found in
 * ShtrihCommonCashRegister.CASH_REGISTER_CONFIGS, and anything else throws. The PosCenter and
 * RRElectro factories reuse createShtrihConnector for their own registers.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihCableConnector;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihWifiConnector;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ElvesCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.NanoCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.OnlineCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.PosCenterBank1FCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCardFCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCommonCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.SmartPosFCashRegister;

public class ShtrihCashRegisterFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ShtrihCashRegisterFactory.class);

    /**
     * These are Wi-Fi ports: three models share 12345, and every other id falls back to
     * SHTRIH_DEFAULT_PORT.
     */
    private static final int SHTRIH_SMARTPOS_F_DEFAULT_PORT = 12345;
    private static final int POS_CENTER_BANK_1F_DEFAULT_PORT = 12345;
    private static final int SHTRIH_CARD_DEFAULT_PORT = 12345;
    private static final int SHTRIH_DEFAULT_PORT = 7778;

    public static CashRegister create(@NotNull CashRegisterModel config) throws CashRegisterException {
        ShtrihConnector connector = createShtrihConnector(config);
        connector.connect();

        // Case labels must be distinct compile-time constants, so the four CASH_REGISTER_ID values
        // all differ from one another.
        switch (config.getId()) {
            case OnlineCashRegister.CASH_REGISTER_ID:
                return new OnlineCashRegister(connector);

            case SmartPosFCashRegister.CASH_REGISTER_ID:
                // The SmartPos id covers two models. A model string equal to "ШТРИХ-КАРТ-Ф"
                // selects ShtrihCardFCashRegister, and any other string, including null, selects
                // SmartPosFCashRegister.
                if ("ШТРИХ-КАРТ-Ф".equals(config.getModel())) {
                    return new ShtrihCardFCashRegister(connector);
                } else {
                    return new SmartPosFCashRegister(connector);
                }


            case NanoCashRegister.CASH_REGISTER_ID:
                return new NanoCashRegister(connector);

            case ElvesCashRegister.CASH_REGISTER_ID:
                return new ElvesCashRegister(connector);
        }

        // Ids without a case above are checked against the common config list, and the first match
        // wins.
        for (RegisterConfig registerConfig : ShtrihCommonCashRegister.CASH_REGISTER_CONFIGS) {
            if (registerConfig.id == config.getId()) {
                return new ShtrihCommonCashRegister(connector);
            }
        }

        // The connector is already connected when this is thrown.
        throw new IllegalStateException("Cash register not supported: " + config.getId());
    }

    /**
     * Returns the connector unconnected, so callers must call connect themselves.
     */
    public static ShtrihConnector createShtrihConnector(CashRegisterModel config) {
        ShtrihConnector connector;
        // Any connection type other than WIFI, such as LOCALHOST, takes the cable branch.
        if (config.getConnectionType() == ConnectionType.WIFI) {
            LOG.debug("Wi-Fi connection");

            // The port depends on the id. For example, a Wi-Fi model with
            // SmartPosFCashRegister.CASH_REGISTER_ID gets 12345, while an id matching none of the
            // three checks gets 7778.
            if (config.getId() == SmartPosFCashRegister.CASH_REGISTER_ID) {
                LOG.debug("SmartPos connection");
                connector = new ShtrihWifiConnector(config, SHTRIH_SMARTPOS_F_DEFAULT_PORT);
            } else if (config.getId() == PosCenterBank1FCashRegister.CASH_REGISTER_ID) {
                LOG.debug("PosCenterBank1F connection");
                connector = new ShtrihWifiConnector(config, POS_CENTER_BANK_1F_DEFAULT_PORT);
            } else if (config.getId() == ShtrihCardFCashRegister.CASH_REGISTER_ID) {
                LOG.debug("ShtrihCard connection");
                connector = new ShtrihWifiConnector(config, SHTRIH_CARD_DEFAULT_PORT);
            } else {
                LOG.debug("Other connection");
                connector = new ShtrihWifiConnector(config, SHTRIH_DEFAULT_PORT);
            }

        } else {
            LOG.debug("Cable connection");
            // The cable connector takes only the model, with no port.
            connector = new ShtrihCableConnector(config);
        }
        return connector;
    }
}
