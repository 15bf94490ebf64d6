/*
 * Connects to a cash register over a cable using a fixed register configuration and reports the
 * outcome through abstract callbacks. The attempt starts from the constructor, so subscribe and
 * the progress hooks run while the object is still being built. Results arrive on the UI
 * scheduler, where progress is hidden and the register INN is checked against the company INN.
 * Either a selection or an INN mismatch is then reported, and failures are sorted into firmware
 * errors and plain connection errors.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;
import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;

public abstract class CashRegisterCableConnectionHelper extends BaseCashRegisterConnectionHelper {

    private final CashRegisterRepo cashRegisterRepo;
    private final RegisterConfig registerConfig;

    public CashRegisterCableConnectionHelper(CashRegisterRepo cashRegisterRepo,
                                             RegisterConfig registerConfig,
                                             String companyInn) {
        super(companyInn);
        this.cashRegisterRepo = cashRegisterRepo;
        this.registerConfig = registerConfig;
        connect();
    }

    /**
     * Each call starts a new reinitialize subscription and does not cancel earlier ones.
     */
    public void connect() {
        showProgress();
        subscribe(cashRegisterRepo.reinitialize(registerConfig)
                .observeOn(schedulersHolder.getSchedulers().ui())
                .subscribe(cashRegisterModel -> {
                    hideProgress();
                    // On a mismatch the register's own INN and the company INN are passed
                    // unchanged, not in their trimmed forms.
                    if (!isCashRegisterInnValid(cashRegisterModel)) {
                        onErrorInnMismatch(cashRegisterModel.getInn(), companyInn);
                    } else {
                        onCashRegisterSelected(
                                new CashRegisterItem(
                                        cashRegisterModel,
                                        cashRegisterModel.getDisplayName()));
                    }
                }, e -> {
                    hideProgress();
                    // Only a ShtrihCashRegisterExeption flagged as firmware goes to
                    // onFirmwareException; any other error counts as a failed connection.
                    if (e instanceof ShtrihCashRegisterExeption) {
                        if (((ShtrihCashRegisterExeption)e).isFirmwareException()) {
                            onFirmwareException(e);
                        } else {
                            onErrorUnableToConnectCashRegister(e);
                        }
                    } else {
                        onErrorUnableToConnectCashRegister(e);
                    }
                }));
    }

    /**
     * connect calls showProgress again, so the hook runs twice per retry.
     */
    public void retryConnection() {
        showProgress();
        connect();
    }

    public abstract void onFirmwareException(Throwable exception);

    public abstract void onErrorInnMismatch(String cashRegisterInn, String companyInn);

    public abstract void onErrorUnableToConnectCashRegister(Throwable exception);

    public abstract void onCashRegisterSelected(CashRegisterItem cashRegisterItem);
}
