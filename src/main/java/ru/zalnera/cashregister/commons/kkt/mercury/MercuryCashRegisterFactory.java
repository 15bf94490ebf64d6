/*
 * Creates the register object for a configured Mercury device. A connector is built from the
 * config and connected, which probes the device, learns its FFD version and fills the config from
 * the reply. Versions 1.0, 1.05 and 1.1 share one register class and 1.2 gets its own, and both
 * receive the same connected connector. Any other version ends in an exception with code -1.
 */
package ru.zalnera.cashregister.commons.kkt.mercury;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.mercury.connector.MercuryCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.mercury.register.MercuryCashRegister;
import ru.zalnera.cashregister.commons.kkt.mercury.register.MercuryCashRegister12;

public class MercuryCashRegisterFactory {
    public static CashRegister create(@NotNull CashRegisterModel config) throws CashRegisterException {
        final MercuryCashRegisterConnector connector = new MercuryCashRegisterConnector(config);

        // Also writes the device's model, INN, serial, FN number and FN expiry into config,
        // because the connector changes that same object in place.
        connector.connect();

        // connect() throws when neither probe stores a cash box, so this check is only a
        // safeguard.
        if (connector.isDeviceConnected()) {
            switch (connector.getFfdVersion()) {
                case FFD_10:
                case FFD_105:
                case FFD_11:
                    return new MercuryCashRegister(connector);
                case FFD_12:
                    return new MercuryCashRegister12(connector);
            }
        } else {
            throw new MercuryCashRegisterException(-1, "Unable to connect to Mercury cash register");
        }
        // Reached only when the reported version matches none of the four cases above.
        throw new MercuryCashRegisterException(-1, "Failed not get valid FFD version");
    }
}
