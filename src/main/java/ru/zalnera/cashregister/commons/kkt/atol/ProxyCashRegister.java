/*
 * Abstract CashRegister base that keeps the ATOL connector it was built from and hands the
 * connector's model to the superclass.
 */
package ru.zalnera.cashregister.commons.kkt.atol;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterConnector;

public abstract class ProxyCashRegister extends CashRegister {

    private AtolCashRegisterConnector connector;

    /**
     * Package-private, so only subclasses in this package can call it; a null connector fails
     * before anything is stored.
     */
    ProxyCashRegister(AtolCashRegisterConnector connector) {
        super(connector.getCashRegisterModel());
        this.connector = connector;
    }

    public AtolCashRegisterConnector getConnector() { return connector; }
}
