/*
 * Single-method contract: connect returns the CashRegisterModel or throws CashRegisterException.
 */
package ru.zalnera.cashregister.commons.kkt;

import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;

public interface IConnector
{
    CashRegisterModel connect() throws CashRegisterException;
}
