/*
 * Declares the cash-register operations the app relies on: listing and picking register configs,
 * initializing or reinitializing a device (optionally with a firmware path), checking the
 * connection, logging a user in, resuming printing, and reading firmware, FFD and NDS 20 support.
 * Device calls return RxJava Single or Completable, so nothing runs until the caller subscribes.
 */
package ru.zalnera.cashregister.commons.repo.local.cash_register;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;

public interface CashRegisterRepo {

    List<RegisterConfig> getCashRegisters();

    RegisterConfig getConfigByModel(CashRegisterModel model);

    Completable initialize();

    Single<CashRegisterModel> reinitialize(RegisterConfig registerConfig);

    Single<CashRegisterModel> reinitialize(RegisterConfig registerConfig, String firmwarePath);

    Single<Boolean> isConnected();

    CashRegisterModel getBaseCashRegisterModel();

    Single<CashRegisterModel> getCashRegisterModel();

    boolean login(User user);

    Completable continuePrinting();

    Single<String> getFirmwareVersion();

    Single<FFD> getFfdVersion();

    Single<Boolean> hasNds20Support();
}
