/*
 * Adapts the static CashRegisterHolder to the CashRegisterRepo interface, wrapping its calls in
 * RxJava Single and Completable so that callers choose when they run. Construction registers the
 * Atol factory, starts initialization on the cash register connector scheduler and builds the
 * fixed catalogue of supported register configs. Reinitialization runs on the io scheduler. The
 * status and query methods go through CashRegisterHolder.getInstance2() and set no scheduler, so
 * they run on whichever thread subscribes.
 */
package ru.zalnera.cashregister.domain.repo.cash_register;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.TestCashRegister;
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegisterConfigHolder;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.mercury.register.MercuryCashRegister;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.PosCenterBank1FCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.PosCenterCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.RRElectroCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCommonCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.SmartPosFCashRegister;
import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.kkt.atol.LazyImplementationAtolFptrWindows;
import ru.zalnera.cashregister.domain.util.rx.RxSchedulers;

public class CashRegisterRepoImpl implements CashRegisterRepo {

    private static final Logger LOG = LoggerFactory.getLogger(CashRegisterRepoImpl.class);

    private final CashRegistersHolder cashRegistersHolder;

    public CashRegisterRepoImpl() {
        // The Atol factory is set before initialize() is subscribed, so it is already in place
        // when initialization runs.
        CashRegisterHolder.setAtolCashRegisterFactoryInterface(new LazyImplementationAtolFptrWindows());
        // The returned Completable is subscribed without waiting, so the constructor returns while
        // initialization is still running on the connector scheduler.
        initialize().subscribe();
        cashRegistersHolder = new CashRegistersHolder();
    }

    @Override
    public Single<CashRegisterModel> reinitialize(RegisterConfig model) {
        // Nothing happens until the Single is subscribed, and the work then runs on the io
        // scheduler.
        return Single.fromCallable(() -> CashRegisterHolder.reinitialize(model))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<CashRegisterModel> reinitialize(RegisterConfig model, String ip) {
        return Single.fromCallable(() -> CashRegisterHolder.reinitialize(model, ip))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public List<RegisterConfig> getCashRegisters() {
        // Returns the internal list itself rather than a copy, so a caller that changes it also
        // changes what getConfigByModel searches.
        return cashRegistersHolder.registerModelList;
    }

    @Override
    public RegisterConfig getConfigByModel(CashRegisterModel cashRegisterModel) {
        // A linear search by id in catalogue order that returns the first config whose id matches
        // the model's id, or null when none matches.
        for (RegisterConfig registerConfig : cashRegistersHolder.registerModelList) {
            if (registerConfig.id == cashRegisterModel.getId()) {
                return registerConfig;
            }
        }
        return null;
    }

    @Override
    public Completable initialize() {
        // The program data path is read when the Completable runs, not when it is created.
        return Completable.fromAction(() -> CashRegisterHolder.initialize(PreferencesHelperProvider.get()
                        .getProgramDataPath()))
                .subscribeOn(RxSchedulers.cashRegisterConnectorScheduler());
    }

    @Override
    public Single<Boolean> isConnected() {
        // No subscribeOn is applied, so this call and the other getInstance2() queries run on the
        // subscriber's thread.
        return Single.fromCallable(() -> CashRegisterHolder.getInstance2()
                .isConnected());
    }

    @Override
    public CashRegisterModel getBaseCashRegisterModel() {
        return CashRegisterHolder.getBaseCashRegisterModel();
    }

    @Override
    public Single<CashRegisterModel> getCashRegisterModel() {
        return Single.fromCallable(() -> CashRegisterHolder.getInstance2()
                .getCashRegisterModel());
    }

    @Override
    public boolean login(User user) {
        try {
            // Only CashRegisterException becomes a logged false result, and any other exception
            // propagates to the caller.
            CashRegisterHolder.login(user.getUserName(), user.getInn());
            return true;
        }
        catch (CashRegisterException e) {
            LOG.error(e.getMessage());
            return false;
        }
    }

    @Override
    public Completable continuePrinting() {
        // Completable discards the returned true, so subscribers see only completion or the error
        // thrown by continuePrinting.
        return Completable.fromCallable(() -> {
            CashRegisterHolder.getInstance2().continuePrinting();
            return true;
        });
    }

    @Override
    public Single<String> getFirmwareVersion() {
        return Single.fromCallable(() -> CashRegisterHolder.getInstance2().getFirmwareVersion());
    }

    @Override
    public Single<FFD> getFfdVersion() {
        return Single.fromCallable(() -> CashRegisterHolder.getInstance2().getFfdVersion());
    }

    @Override
    public Single<Boolean> hasNds20Support() {
        return Single.fromCallable(() -> CashRegisterHolder.getInstance2().hasNds20Support());
    }

    /**
     * Holds the list of every register config offered for selection, filled once in a fixed order.
     */
    private static class CashRegistersHolder {

        private final List<RegisterConfig> registerModelList = new ArrayList<>();

        CashRegistersHolder() {
            // The no-register entry goes first, followed by Mercury, the Atol, Shtrih, PosCenter
            // and RRElectro configs, and finally two configs that use a WIFI connection type.
            registerModelList.add(TestCashRegister.NO_CASH_REGISTER);
            registerModelList.add(MercuryCashRegister.CASH_REGISTER_CONFIG);
            registerModelList.addAll(AtolCashRegisterConfigHolder.getAllConfigs());
            registerModelList.addAll(ShtrihCommonCashRegister.CASH_REGISTER_CONFIGS);
            registerModelList.addAll(PosCenterCashRegister.CASH_REGISTER_CONFIGS);
            registerModelList.addAll(RRElectroCashRegister.CASH_REGISTER_CONFIGS);
            // These two configs are added with their connection type set to WIFI through
            // withConnectionType.
            registerModelList.add(SmartPosFCashRegister.CASH_REGISTER_CONFIG.withConnectionType(ConnectionType.WIFI));
            registerModelList.add(PosCenterBank1FCashRegister.CASH_REGISTER_CONFIG.withConnectionType(ConnectionType.WIFI));
        }
    }
}
