/*
 * Lists the available cash register configurations and handles the one the user picks. The list is
 * loaded from the constructor and sent to onCashRegistersLoaded or onErrorLoadCashRegistersList on
 * the UI scheduler. A pick with a LOCALHOST connection is connected right here: initialize runs
 * first, then reinitialize targets the loopback address. After the INN check that pick is
 * confirmed through onCashRegisterConnected. Other picks are mostly passed straight back through
 * onCashRegisterSelected.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.atol.AtolCashRegisterFactoryInterface;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;

public abstract class CashRegisterModelSelectionHelper extends BaseCashRegisterConnectionHelper {

    private final CashRegisterRepo cashRegisterRepo;

    public CashRegisterModelSelectionHelper(CashRegisterRepo cashRegisterRepo,
                                            String companyInn) {
        super(companyInn);
        this.cashRegisterRepo = cashRegisterRepo;
        loadData();
    }

    private void loadData() {
        // Single.just takes an already computed value, so getCashRegisters runs on the
        // constructing thread, and only the delivery passes through the IO and UI schedulers.
        subscribe(Single.just(cashRegisterRepo.getCashRegisters())
                .subscribeOn(schedulersHolder.getSchedulers().io())
                .observeOn(schedulersHolder.getSchedulers().ui())
                .subscribe(this::onCashRegistersLoaded, this::onErrorLoadCashRegistersList));
    }

    /**
     * A null config throws NullPointerException when connectionType is read.
     */
    public void handleCashRegister(RegisterConfig selectedRegisterConfig) {
        if (selectedRegisterConfig.connectionType == ConnectionType.LOCALHOST) {
            showProgress();
            subscribe(cashRegisterRepo.initialize()
                    .observeOn(schedulersHolder.getSchedulers().ui())
                    .subscribe(() -> subscribe(cashRegisterRepo.reinitialize(selectedRegisterConfig, "127.0.0.1")
                            .observeOn(schedulersHolder.getSchedulers().ui())
                            .subscribe(cashRegisterModel -> {
                                hideProgress();
                                // Success here calls onCashRegisterConnected, not
                                // onCashRegisterSelected, which is kept for picks that need no
                                // connection.
                                if (!isCashRegisterInnValid(cashRegisterModel)) {
                                    onErrorInnMismatch(cashRegisterModel.getInn(), companyInn);
                                } else {
                                    onCashRegisterConnected(
                                            new CashRegisterItem(cashRegisterModel, cashRegisterModel.getDisplayName()));
                                }
                            }, e -> {
                                hideProgress();
                                onErrorUnableToConnectCashRegister(e);
                            })), e -> {
                        hideProgress();
                        onErrorUnableToConnectCashRegister(e);
                    }));
        } else if (AtolCashRegisterFactoryInterface.CASH_REGISTER_CONFIG.equals(selectedRegisterConfig)) {
            showProgress();
            subscribe(Observable.just(1)
                    .delay(10, TimeUnit.SECONDS)
                    .observeOn(schedulersHolder.getSchedulers().ui())
                    .subscribe(
                            intgr -> {
                                hideProgress();
                                onErrorUnableToConnectCashRegister(new Exception("not implemented"));
                            }
                    ));
        } else {
            // Any other configuration gets no progress display and no connection attempt here.
            onCashRegisterSelected(selectedRegisterConfig);
        }
    }

    public abstract void onCashRegistersLoaded(List<RegisterConfig> cashRegisters);

    public abstract void onErrorLoadCashRegistersList(Throwable e);

    public abstract void onCashRegisterConnected(CashRegisterItem cashRegisterItem);

    public abstract void onCashRegisterSelected(RegisterConfig selectedRegisterConfig);

    public abstract void onErrorInnMismatch(String cashRegisterInn, String companyInn);

    public abstract void onErrorUnableToConnectCashRegister(Throwable exception);
}
