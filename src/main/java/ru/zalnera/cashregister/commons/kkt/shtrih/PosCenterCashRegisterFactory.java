/*
 * Builds a PosCenterCashRegister. It creates a connector through ShtrihCashRegisterFactory and
 * connects it, then accepts the model id only if it appears in
 * PosCenterCashRegister.CASH_REGISTER_CONFIGS.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.PosCenterCashRegister;

public class PosCenterCashRegisterFactory {
    public static CashRegister create(@NotNull CashRegisterModel config) throws CashRegisterException {
        ShtrihConnector connector = ShtrihCashRegisterFactory.createShtrihConnector(config);
        // connect runs before the id check, so an unsupported id still opens the connection before
        // the exception is thrown.
        connector.connect();

        for (RegisterConfig registerConfig : PosCenterCashRegister.CASH_REGISTER_CONFIGS) {
            if (registerConfig.id == config.getId()) {
                return new PosCenterCashRegister(connector);
            }
        }

        // Reached only when no listed config carries the requested id.
        throw new IllegalStateException("Cash register not supported: " + config.getId());
    }
}
