/*
 * The test checks the INN comparison made by CashRegisterIpConnectionHelper when a register is
 * connected by IP. A dynamic proxy stands in for the repository: any method called on it runs
 * CashRegisterHolder.reinitialize with its first two arguments inside a Single. Each helper
 * callback completes one shared future with a short outcome string, and connect waits on that
 * future. The test first reads the register's real INN directly, then connects once with a
 * different company INN and once with that INN padded with zeros.
 */
package ru.zalnera.cashregister.commons.kkt.atol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.CashRegisterIpConnectionHelper;
import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.CashRegisterItem;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegisterConfigHolder;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.repo.local.cash_register.CashRegisterRepo;
import ru.zalnera.cashregister.domain.kkt.atol.LazyImplementationAtolFptrWindows;
import ru.zalnera.cashregister.testutil.Fx;

/**
 * The INN the register reports at connection decides whether the till may use it: only a register
 * of the company (INNs equal once leading zeros are dropped) is selected.
 */
class AtolInnCheckAtConnectionTest {

    @TempDir
    Path dataDir;

    @Test
    void registerOfAnotherCompanyIsRefusedAndOneOfTheCompanyIsSelected() throws Exception {
        // The helper runs here alongside the UI toolkit the program uses, so it is started first.
        Fx.start();
        CashRegisterHolder.setAtolCashRegisterFactoryInterface(new LazyImplementationAtolFptrWindows());
        CashRegisterHolder.initialize(dataDir + File.separator);
        RegisterConfig atol11F = AtolCashRegisterConfigHolder.getById(67);
        // The INN is read by a direct reinitialize, so the expected outcomes below can be built
        // from what this register reports.
        String registerInn = CashRegisterHolder.reinitialize(atol11F, "127.0.0.21").getInn();

        // A company INN unrelated to the register's INN must end in the mismatch callback, which
        // carries the register's own INN.
        assertEquals("mismatch " + registerInn, connect(atol11F, "127.0.0.21", "500100732259"));
        // The two leading zeros make the strings differ while the numbers stay the same: "1234"
        // against "001234" must still count as a match and select the register.
        assertEquals("selected", connect(atol11F, "127.0.0.21", "00" + registerInn));
    }

    /** Connects the way the register selection screen does, and tells how it ended. */
    private static String connect(RegisterConfig config, String ip, String companyInn) throws Exception {
        // Whatever the method name, the proxy casts args[0] and args[1] to a config and an IP, so
        // only repository calls with that signature can work through it.
        CashRegisterRepo repo = (CashRegisterRepo) Proxy.newProxyInstance(CashRegisterRepo.class.getClassLoader(),
                new Class<?>[]{CashRegisterRepo.class},
                (proxy, method, args) -> Single.fromCallable(() -> CashRegisterHolder.reinitialize((RegisterConfig) args[0], (String) args[1])));
        // Whichever callback fires first decides the result; a later complete call on a finished
        // future has no effect.
        CompletableFuture<String> outcome = new CompletableFuture<>();
        new CashRegisterIpConnectionHelper(repo, config, companyInn) {
            // The disposable is not kept, because the test never cancels the connection.
            @Override
            public void subscribe(Disposable disposable) {
            }

            @Override
            public void onFirmwareException(Throwable exception) {
                outcome.complete("firmware " + exception);
            }

            @Override
            public void onErrorInnMismatch(String cashRegisterInn, String companyInn) {
                outcome.complete("mismatch " + cashRegisterInn);
            }

            @Override
            public void onErrorUnableToConnectCashRegister(Throwable exception) {
                outcome.complete("unable " + exception);
            }

            @Override
            public void onCashRegisterSelected(CashRegisterItem cashRegisterItem) {
                outcome.complete("selected");
            }
        }.connect(ip);
        // The wait is capped at thirty seconds; if no callback fires by then, get throws
        // TimeoutException and the test fails.
        return outcome.get(30, TimeUnit.SECONDS);
    }
}
