/*
 * Lazily creates and then reuses one CashRegisterRepoImpl through the enum singleton.
 */
package ru.zalnera.cashregister.domain.repo.cash_register;

import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;

public enum CashRegisterRepoHolder {

    INSTANCE;

    private CashRegisterRepo cashRegisterRepo;

    public CashRegisterRepo getCashRegisterRepo() {
        // The first call builds the repo, and that constructor immediately starts cash register
        // initialization.
        if (cashRegisterRepo == null) {
            cashRegisterRepo = new CashRegisterRepoImpl();
        }
        return cashRegisterRepo;
    }
}
