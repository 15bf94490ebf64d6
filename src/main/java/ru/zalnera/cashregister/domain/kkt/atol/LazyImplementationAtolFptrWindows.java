/*
 * Defers creating the ATOL driver and its factory until the first create call, then reuses that
 * one factory for the lifetime of this object.
 */
package ru.zalnera.cashregister.domain.kkt.atol;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.AtolCashRegisterFactoryInterface;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;

public class LazyImplementationAtolFptrWindows implements AtolCashRegisterFactoryInterface {
    /**
     * volatile makes the fully built factory visible to threads that read it without taking the
     * lock.
     */
    private volatile AtolCashRegisterFactory localAtolCashRegisterFactory;

    // Double-checked locking: the driver is only loaded on first use.
    public AtolCashRegisterFactory getAtolCashRegisterFactory() throws CashRegisterException {
        AtolCashRegisterFactory atolCashRegisterFactory = localAtolCashRegisterFactory;

        if (atolCashRegisterFactory != null) {
            return atolCashRegisterFactory;
        } else {
            synchronized (this) {
                // Re-read under the lock because another thread may have built the factory between
                // the first check and acquiring the lock.
                atolCashRegisterFactory = localAtolCashRegisterFactory;
                if (atolCashRegisterFactory != null) {
                    return atolCashRegisterFactory;
                } else {
                    // If driver loading throws here, the field stays null and the next call tries
                    // again.
                    localAtolCashRegisterFactory = new AtolCashRegisterFactory(new AtolFptrWindows());
                    return localAtolCashRegisterFactory;
                }
            }
        }
    }

    @Override
    public CashRegister create(@NotNull CashRegisterModel cashRegisterModel) throws CashRegisterException {
        return getAtolCashRegisterFactory().create(cashRegisterModel);
    }
}
