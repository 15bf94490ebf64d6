/*
 * Shared base for the connection helpers: it keeps the company INN and the Rx scheduler holder,
 * offers empty progress hooks to override, and checks whether a connected register's INN fits the
 * company.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection;

import io.reactivex.disposables.Disposable;

import org.apache.commons.lang3.StringUtils;

import ru.zalnera.cashregister.commons.kkt.TestCashRegister;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.utils.Strings;
import ru.zalnera.cashregister.commons.utils.rx.RxSchedulersHolder;

public abstract class BaseCashRegisterConnectionHelper {

    protected RxSchedulersHolder schedulersHolder;
    protected final String companyInn;

    protected BaseCashRegisterConnectionHelper(String companyInn) {
        this.companyInn = companyInn;
        this.schedulersHolder = RxSchedulersHolder.getInstance();
    }

    /**
     * Receives every Disposable the helpers create, so the subclass owns those subscriptions and
     * decides when to dispose them.
     */
    public abstract void subscribe(Disposable disposable);

    public void showProgress() {

    }

    public void hideProgress() {

    }

    /**
     * Passes if the model is the no-register test model, if the company INN is null or empty, or
     * if both INNs match after going through the same trimLeadingZeros step.
     */
    protected boolean isCashRegisterInnValid(CashRegisterModel model) {
        String cashRegisterInn = model.getInn();
        final String cashRegisterInnTrimmed = Strings.trimLeadingZeros(cashRegisterInn);
        final String companyInnTrimmed = Strings.trimLeadingZeros(companyInn);
        return TestCashRegister.NO_CASH_REGISTER.modelName.equals(model.getModel()) ||
                StringUtils.isEmpty(companyInn) ||
                cashRegisterInnTrimmed.equals(companyInnTrimmed);
    }
}
