package ru.zalnera.cashregister.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.type;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Scene;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.repo.local.db.dao.BarCodesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DomainDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PricesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Pos;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.domain.repo.local.cache.UserManager;
import ru.zalnera.cashregister.testutil.Fx;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.LoginActivity;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.widget.controls.TextSpinner;
import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;
import ru.zalnera.stubs.backoffice.BackOffice;

/**
 * The first run as a user goes through it, from the program's first screen against the back-office
 * stand-in, with the "Без кассы" register: activation and the registration steps, the password
 * recovery request, the initial full sync and the cashier login. Each test is one step of that run and starts
 * where the one before left the screen.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FirstRunTest {
    /**
     * The shop id that the saved till record is expected to carry after registration.
     */
    private static final String DIVISION_ID = "b0000000-0000-4000-8000-000000000001";
    /**
     * Primary key used to load the synced item and to look up its prices.
     */
    private static final String BREAD_ID = "1a000000-0000-4000-8000-000000000001";

    /**
     * Copied from Till.backOffice so later tests can read the recovery requests and change a tax.
     */
    private static BackOffice backOffice;
    /**
     * Kept so that a test can query the scene root directly to see when the recovery pane has
     * closed.
     */
    private static Scene scene;

    @BeforeAll
    static void startTheProgram() throws Exception {
        scene = Till.start();
        backOffice = Till.backOffice;
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        Till.stop();
    }

    @Test
    @Order(1)
    void activationThenGroupStepRefusesAWrongGroupAndTakesTheRightOne() throws Exception {
        fire(node("#nextBtn", "Далее"));
        // A group name the back office does not know, used to get the error before the right name
        // is entered.
        type(node("#domainView"), "nogroup");
        fire(node("#nextBtn"));
        node("#errorView", " ОШИБКА! Неверное имя группы");

        type(node("#domainView"), "demo");
        fire(node("#nextBtn"));
        // Reaching the login field shows that the group was accepted.
        node("#loginView");
        // The accepted group is stored as the domain row with id 1.
        assertEquals("demo", DomainDao.getInstance().queryForId(1L).getName());
    }

    @Test
    @Order(2)
    void passwordRecoveryIsRequestedForTheGroup() throws Exception {
        // The link opens the recovery pane; its fields are found relative to the "by login" button
        // rather than by id alone.
        fire(node(".hyperlink", "Забыли пароль?"));
        Node byLogin = node("#loginBtn");
        fire(byLogin);
        type(near(byLogin, "#loginView"), "anna");
        fire(near(byLogin, "#nextBtn"));
        node(".label", "Письмо отправлено");

        // The back office records each recovery request, and the first one carries the group
        // entered in the first test plus the login typed here.
        assertEquals("demo", backOffice.recoveries().get(0).get("domain").getAsString());
        assertEquals("anna", backOffice.recoveries().get(0).get("login").getAsString());
        fire(node(".button", "Готово"));
        // Waiting for the recovery pane to go means the next test finds the fields of the login
        // step itself.
        waitFor(() -> scene.getRoot().lookup("#loginBtn") == null, "recovery screen closed");
    }

    @Test
    @Order(3)
    void loginStepRefusesACashierAndTakesTheAdmin() throws Exception {
        // This cashier exists at the back office but is refused because the account lacks the
        // right to register a till.
        type(node("#loginView"), "anna");
        type(node("#passwordView"), "1111");
        fire(node("#nextBtn"));
        node("#errorView", " Ошибка! У Вас недостаточно прав для регистрации кассы");

        type(node("#loginView"), "admin");
        type(node("#passwordView"), "admin123");
        fire(node("#nextBtn"));
        // The time-zone field appearing shows that the admin was accepted.
        node("#timezoneView");
    }

    @Test
    @Order(4)
    void dateTimeStepOffersTheAdminsTimeZone() throws Exception {
        // The field is awaited until it holds the zone the back office gives for the admin.
        node("#timezoneView", "Москва");
        fire(node("#nextBtn"));
        node("#companyName");
    }

    @Test
    @Order(5)
    void locationStepRegistersTheTillWithoutARegister() throws Exception {
        // These fields are awaited with the values the back office gives for the till, company and
        // division.
        node("#placeName", "Касса 1");
        node("#companyName", "ООО Ромашка");
        node("#divisionName", "Магазин на Ленина");

        // Focusing the register field brings up the list that the rows below are clicked in.
        TextInputView kkm = node("#kkmModel");
        Fx.call(() -> {
            kkm.requestFocus();
            return null;
        });
        click(node(".list-item", "Без кассы"));
        click(node(".list-item", "УСН ДОХОД"));
        fire(node("#nextBtn", "Готово"));

        // The till is saved after the Готово step, so this polls until the DAO returns it.
        waitFor(() -> PosDao.getInstance().getLast() != null, "the till saved");
        Pos pos = PosDao.getInstance().getLast();
        assertNotNull(pos.getId());
        assertEquals(DIVISION_ID, pos.getShopId());
        // Registration also leaves the register's private key in the preferences.
        assertNotNull(PreferencesHelperProvider.get().getCashRegisterPrivateKey());
    }

    @Test
    @Order(6)
    void initialSyncBringsCashiersSettingsCatalogPricesAndDiscounts() throws Exception {
        // The cashier spinner appears once registration and the initial sync are done.
        node("#loginSpinner");

        List<String> users = UsersDao.getInstance().getUsers().stream().map(User::getUserName).collect(Collectors.toList());
        // The user list is passed as the failure message so that a missing name can be seen.
        assertTrue(users.containsAll(List.of("Администратор", "Иванова Анна", "Петров Пётр")), users.toString());
        assertTrue(PaymentTypesDao.getInstance().queryForAll().stream().map(PaymentType::getValue)
                .collect(Collectors.toList()).containsAll(List.of("CASH", "BANK_CARD")));
        // The counts of tax groups and categories are those the back-office data gives.
        assertEquals(4, TaxGroupsDao.getInstance().queryForAll().size());
        assertEquals("1a000000-0000-4000-8000-000000000099", PreferencesHelperProvider.get().getFreeItemId());
        assertEquals(5, CategoriesDao.getInstance().queryForAll().size());
        Item bread = ItemsDao.getInstance().queryForId(BREAD_ID);
        assertEquals("Хлеб белый", bread.getName());
        assertFalse(BarCodesDao.getInstance().findByBarcode("4600000000017").isEmpty());
        List<Price> prices = PricesDao.getInstance().getDao().queryForEq(Price.ITEM_ID, bread);
        // Prices are kept in hundredths: 4500 is the 45 ₽ the sale screen shows for one bread.
        assertEquals(4500, prices.get(0).getPriceForOneUom());
        assertNotNull(DiscountDao.getInstance().queryForId("2a000000-0000-4000-8000-000000000001"));
    }

    @Test
    @Order(7)
    void cashierLoginRefusesAWrongPasswordAndLetsTheRightOneIn() throws Exception {
        Node spinner = node("#loginSpinner");
        // Presses the spinner's next button up to three times until it shows the cashier; if the
        // name never comes up, the loop ends anyway and the password is entered for whoever is
        // shown.
        for (int i = 0; i < 3 && !"Иванова Анна".equals(Fx.call(() -> ((TextSpinner) spinner).getText())); i++) {
            fire(near(spinner, "#nextBtn"));
        }
        type(node("#passwordView"), "0000");
        fire(node(".button", "Войти"));
        Node password = node("#passwordView");
        // A wrong password only adds the error-background style class, so the test waits for that
        // class.
        waitFor(() -> password.getStyleClass().contains("error-background"), "password marked wrong");
        // No active user and the login activity still current show that the wrong password let no
        // one in.
        assertNull(UserManager.INSTANCE.getActiveUser());
        assertTrue(ActivityManager.INSTANCE.getCurrent() instanceof LoginActivity);

        type(node("#passwordView"), "1111");
        fire(node(".button", "Войти"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity, "the sale screen");
        // The right password makes anna the active user.
        assertEquals("anna", UserManager.INSTANCE.getActiveUser().getLogin());
    }

    @Test
    @Order(8)
    void aTaxRateChangedAtTheBackOfficeReachesTheTillAtTheNextSync() throws Exception {
        // Changes the name and rate of this tax at the back office only; the till sees it after
        // the sync below.
        backOffice.setTax("9b000000-0000-4000-8000-000000000001", "НДС 22%", 22);

        // blockingGet waits for the sync to end before the tax is read back.
        assertEquals(SyncResult.Status.SUCCESS, Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet().status);

        Tax vat = TaxesDao.getInstance().queryForId("9b000000-0000-4000-8000-000000000001");
        assertEquals("НДС 22%", vat.getName());
        // The rate of 22 comes back as the tax's numerator.
        assertEquals(22, vat.getNumerator());
    }
}
