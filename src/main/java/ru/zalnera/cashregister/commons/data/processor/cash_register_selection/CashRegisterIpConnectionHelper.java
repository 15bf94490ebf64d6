/*
 * Connects to a cash register at an IP address given by the user and reports the result through
 * abstract callbacks. Unlike the cable helper, nothing runs at construction. Each connect call
 * starts one reinitialize attempt with the stored configuration and that address. The repository
 * call is made on the IO scheduler and its result is handled on the UI scheduler, where the INN is
 * checked and errors are split into firmware failures and connection failures.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection;

import io.reactivex.Single;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;
import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;

public abstract class CashRegisterIpConnectionHelper extends BaseCashRegisterConnectionHelper {

    private final CashRegisterRepo cashRegisterRepo;
    private final RegisterConfig registerConfig;

    public CashRegisterIpConnectionHelper(CashRegisterRepo cashRegisterRepo,
                                          RegisterConfig registerConfig,
                                          String companyInn) {
        super(companyInn);
        this.cashRegisterRepo = cashRegisterRepo;
        this.registerConfig = registerConfig;
    }

    public void connect(String ip) {
        // A null or empty address returns with no progress and no callback; a blank address such
        // as a single space still goes ahead.
        if (ip == null || ip.isEmpty()) {
            return;
        }
        showProgress();
        // Because the address is wrapped in Single.just with subscribeOn and observeOn on io, the
        // flatMap, and therefore reinitialize, runs on the IO scheduler.
        subscribe(Single.just(ip)
                .subscribeOn(schedulersHolder.getSchedulers().io())
                .observeOn(schedulersHolder.getSchedulers().io())
                .flatMap(ipFlattened -> cashRegisterRepo.reinitialize(registerConfig, ipFlattened))
                .observeOn(schedulersHolder.getSchedulers().ui())
                .subscribe(cashRegisterModel -> {
                    hideProgress();
                    if (!isCashRegisterInnValid(cashRegisterModel)) {
                        onErrorInnMismatch(cashRegisterModel.getInn(), companyInn);
                    } else {
                        onCashRegisterSelected(
                                new CashRegisterItem(cashRegisterModel, cashRegisterModel.getDisplayName()));
                    }
                }, e -> {
                    hideProgress();
                    // A firmware-flagged ShtrihCashRegisterExeption goes to onFirmwareException;
                    // all other errors are reported as a failed connection.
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

    public abstract void onFirmwareException(Throwable exception);

    public abstract void onErrorInnMismatch(String cashRegisterInn, String companyInn);

    public abstract void onErrorUnableToConnectCashRegister(Throwable exception);

    public abstract void onCashRegisterSelected(CashRegisterItem cashRegisterItem);
}
