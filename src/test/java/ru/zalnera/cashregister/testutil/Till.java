package ru.zalnera.cashregister.testutil;

import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.type;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Stage;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.EndpointsHolderImpl;
import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.EndpointsHelper;
import ru.zalnera.cashregister.domain.repo.local.PreferencesHelperImpl;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;
import ru.zalnera.cashregister.domain.util.rx.RxSchedulers;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.bus.RxCommonBus;
import ru.zalnera.cashregister.ui.bus.event.SettingsChangedEvent;
import ru.zalnera.cashregister.ui.widget.controls.TextSpinner;
import ru.zalnera.stubs.backoffice.BackOffice;

/**
 * The program started in the test's JVM on a run folder of its own against the back-office
 * stand-in, as a fresh install has it.
 */
public final class Till {
    public static BackOffice backOffice;
    public static Path dir;

    private Till() {
    }

    /**
     * What App.main and App.initialize do before the first screen, then App.start on a stage of
     * the test's.
     */
    public static Scene start() throws Exception {
        dir = Files.createTempDirectory("till");
        System.setProperty("ru.zalnera.cashier.data_dir", dir + File.separator);
        System.setProperty("ru.zalnera.cashier.log.dir", dir.resolve("log").toString());
        System.setProperty("java.util.prefs.userRoot", dir.resolve("prefs").toString());
        PreferencesHelperProvider.set(new PreferencesHelperImpl());

        backOffice = BackOffice.start(0, Paths.get(BackOffice.SEED));
        // network_config.json where the program reads it: in the run folder
        Files.writeString(dir.resolve("network_config.json"), backOffice.networkConfig());

        RxSchedulers.init();
        RxCommonBus.initialize();
        JavaFxDbHelper.init();
        EndpointsHelper.INSTANCE.init(new EndpointsHolderImpl());
        PaymentProcessorHolder.init();
        Screen.scene = call(() -> {
            new App().start(new Stage());
            return App.scene;
        });
        return Screen.scene;
    }

    /**
     * start(), then the first run as a user goes through it: activation, registration with the
     * "Без кассы" register, the full sync, and the cashier anna logged in on the sale screen.
     */
    public static void startLoggedIn() throws Exception {
        startLoggedIn("Без кассы");
    }

    /**
     * The same with the register chosen at registration by those rows in turn (its stand-in running). a
     * register reached through more lists (maker, model, connection) is given by each list's row.
     */
    public static void startLoggedIn(String... register) throws Exception {
        start();
        fire(node("#nextBtn", "Далее"));
        type(node("#domainView"), "demo");
        fire(node("#nextBtn"));
        type(node("#loginView"), "admin");
        type(node("#passwordView"), "admin123");
        fire(node("#nextBtn"));
        node("#timezoneView", "Москва");
        fire(node("#nextBtn"));
        node("#companyName", "ООО Ромашка");
        Node kkm = node("#kkmModel");
        call(() -> {
            kkm.requestFocus();
            return null;
        });
        for (String row : register) {
            click(node(".list-item", row));
        }
        click(node(".list-item", "УСН ДОХОД"));
        fire(node("#nextBtn", "Готово"));
        logIn("Иванова Анна", "1111");
    }

    /**
     * On the login screen: the cashier chosen in the spinner, the password typed, "Войти", and the
     * sale screen awaited.
     */
    public static void logIn(String name, String password) throws Exception {
        Node spinner = node("#loginSpinner");
        for (int i = 0; i < 5 && !name.equals(call(() -> ((TextSpinner) spinner).getText())); i++) {
            fire(near(spinner, "#nextBtn"));
        }
        type(node("#passwordView"), password);
        fire(node(".button", "Войти"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity, "the sale screen");
        // the receipt pane shown: the sale screen has set up its scanner listener
        node("#totalSumVal");
    }

    /** The receipt's two buttons set to cash and bank transfer, as Settings sets them. */
    public static void showCashAndBankTransferButtons() throws Exception {
        List<PaymentType> types = PaymentTypesDao.getInstance().getActivePaymentTypes();
        types.forEach(type -> type.setDisplayed(!"BANK_CARD".equals(type.getValue())));
        PaymentTypesDao.getInstance().batchUpdate(types);
        RxCommonBus.getBus().post(new SettingsChangedEvent(SettingsChangedEvent.Section.COMMONS));
    }

    public static void stop() throws Exception {
        backOffice.stop();
        call(() -> {
            App.stage.hide();
            return null;
        });
    }
}
