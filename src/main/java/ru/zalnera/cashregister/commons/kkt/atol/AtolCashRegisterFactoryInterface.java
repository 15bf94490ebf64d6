/*
 * Gives the ATOL registry entry as interface constants and a single create method that turns a
 * CashRegisterModel into a CashRegister.
 */
package ru.zalnera.cashregister.commons.kkt.atol;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;

public interface AtolCashRegisterFactoryInterface
{
    int CASH_REGISTER_ID = 50001;

    /**
     * Built once when the interface is initialised, since interface fields are implicitly static
     * final; productId reuses CASH_REGISTER_ID so the two stay equal.
     */
    RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(
        /*manufacturerId*/ Manufacturer.ATOL.getName(),
        /*manufacturerTitle*/ "АТОЛ",
        /*productId*/ CASH_REGISTER_ID,
        /*productTitle*/ "АТОЛ",
        /*deviceServiceVersion*/ 1
    );

    CashRegister create(@NotNull CashRegisterModel model) throws CashRegisterException;
}
