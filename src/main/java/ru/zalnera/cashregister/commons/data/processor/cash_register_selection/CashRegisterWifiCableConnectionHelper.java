/*
 * Stores the repository and register configuration for a Wi-Fi setup step and declares the
 * callbacks a subclass must supply for a selected register, an INN mismatch and a connection
 * failure.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;

public abstract class CashRegisterWifiCableConnectionHelper extends BaseCashRegisterConnectionHelper {

    private final CashRegisterRepo cashRegisterRepo;
    private final RegisterConfig registerConfig;

    public CashRegisterWifiCableConnectionHelper(CashRegisterRepo cashRegisterRepo,
                                                 RegisterConfig registerConfig) {
        // No company INN is given; StringUtils.isEmpty treats null as empty, so that clause of the
        // base INN check holds.
        super(null);
        this.cashRegisterRepo = cashRegisterRepo;
        this.registerConfig = registerConfig;
    }

    public void connect(String ssid, String password) {

    }

    public abstract void onCashRegisterSelected(CashRegisterItem cashRegisterItem);

    public abstract void onErrorInnMismatch(String cashRegisterInn, String companyInn);

    public abstract void onErrorUnableToConnectCashRegister(Throwable exception);
}
