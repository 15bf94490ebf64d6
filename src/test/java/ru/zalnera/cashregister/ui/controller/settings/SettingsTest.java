/*
 * Drives the common, EGAIS, pinpad and hardware settings screens through the main menu with a
 * simulated Atol register. Each test opens a screen, changes choosers and fields, and asserts both
 * what the controls show and what the preferences, DAOs, scene or config file then hold. Most
 * tests reopen the screen to check that the stored values are read back. All tests share one
 * running program and one PreferencesHelper and run in a fixed order. After each test, the hook
 * finishes screens until the sale screen is current.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.text;
import static ru.zalnera.cashregister.testutil.Screen.type;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.egais.EgaisSettings;
import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.commons.kkt.model.TaxSystem;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CashRegisterModelDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.model.Banknote;
import ru.zalnera.cashregister.commons.repo.local.model.Color;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.activity.SettingsCommonsActivity;
import ru.zalnera.cashregister.ui.activity.SettingsEgaisActivity;
import ru.zalnera.cashregister.ui.activity.SettingsHardwareActivity;
import ru.zalnera.cashregister.ui.activity.SettingsPinPadActivity;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.util.ColorUtils;
import ru.zalnera.cashregister.ui.widget.controls.textFields.SettingsTextField;

/**
 * The settings screens as the cashier uses them from the main menu, with the simulated Atol register:
 * common settings, EGAIS, pinpad and hardware. Each test opens its screen
 * from the sale screen and closes it back there; reopening a screen reads what the program stored,
 * as it does after a restart.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest {
    /**
     * Fetched once after startup. Tests read stored values from it directly rather than through
     * the screens.
     */
    private static PreferencesHelper prefs;

    @BeforeAll
    static void startTheProgram() throws Exception {
        // the simulated register carries the company's INN, as the connection check wants
        System.setProperty("stubs.kkt.inn", "7701234567");
        // Starts with the Atol model over a wired connection, after the INN property above has
        // been set.
        Till.startLoggedIn("АТОЛ", "Атол-30Ф", "По проводу");
        prefs = PreferencesHelperProvider.get();
    }

    /**
     * A test that stops half way leaves the next one on the sale screen all the same.
     */
    @AfterEach
    void backToTheSaleScreen() throws Exception {
        // Runs on the FX thread and finishes the current screen one at a time until the sale
        // screen is on top. When the sale screen is already current, nothing is finished.
        call(() -> {
            while (!(ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity)) {
                ActivityManager.INSTANCE.getCurrent().finish();
            }
            return null;
        });
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        Till.stop();
    }

    @Test
    @Order(1)
    void choosersKeepTheirChoiceAfterApplyAndReopening() throws Exception {
        open("Настройки", SettingsCommonsActivity.class);
        node("#lblHeader", "Настройки");

        // banknotes: four at most, one taken off and another put on
        focus("#tfBanknotes");
        ListView<?> banknotes = node("#lvBanknotes");
        click(row(banknotes, "5000"));
        click(row(banknotes, "200"));
        // The apply label shows the chosen count against the limit. Matching "4 из 4" checks that
        // dropping 5000 and adding 200 leaves four banknotes.
        fire(node("#btnApply", "ПОДТВЕРДИТЬ (4 из 4)"));
        // The stored string is parsed back and compared as a list, so the order of the banknotes
        // is checked as well as which ones are chosen.
        waitFor(() -> List.of(Banknote.BK1000, Banknote.BK500, Banknote.BK200, Banknote.BK100)
                .equals(Banknote.getBanknotesFromString(prefs.getBanknoteTypes())), "the banknotes stored");

        // the two payment buttons of the receipt
        focus("#tfPaymentTypes");
        ListView<?> paymentTypes = node("#lvPaymentTypes");
        for (String name : List.of("Наличные", "Банковская карта", "Банковский перевод")) {
            // Card off, cash and transfer on. Rows are clicked only where their state differs from
            // that, so the loop works from any starting selection.
            boolean wanted = !name.equals("Банковская карта");
            ListCell<?> row = row(paymentTypes, name.toUpperCase());
            if (call(row::isSelected) != wanted) {
                click(row);
            }
        }
        fire(node("#btnApply"));
        // The field joins the chosen names with ", " in list order.
        waitFor(() -> "Наличные, Банковский перевод".equals(text(find("#tfPaymentTypes"))), "the payment buttons shown");
        // Besides the field text, the DAO's active types marked as displayed must be cash and
        // transfer, in that order.
        assertEquals(List.of("Наличные", "Банковский перевод"), PaymentTypesDao.getInstance().getActivePaymentTypes()
                .stream().filter(PaymentType::isDisplayed).map(PaymentType::getName).collect(Collectors.toList()));

        // item code and vendor code on the catalogue tiles
        focus("#tfSkuDetails");
        ListView<?> skuDetails = node("#lvSkuDetails");
        // Each click toggles a row on. Both must end up set in the stored SKU details.
        click(row(skuDetails, "Код товара"));
        click(row(skuDetails, "Артикул"));
        fire(node("#btnApplyText"));
        waitFor(() -> prefs.getSkuDetails().itemCode && prefs.getSkuDetails().vendorCode, "the SKU details stored");

        // the colour theme goes on the scene at once
        focus("#tfColor");
        click(row(node("#lvColors"), "Синий"));
        fire(node("#btnApply"));
        // The chosen colour's stylesheet is on the live scene and the standard one has been
        // removed, without a restart.
        waitFor(() -> Screen.scene.getStylesheets().contains(ColorUtils.cssPathForColor(Color.BLUE)), "the blue theme");
        assertFalse(call(() -> Screen.scene.getStylesheets().contains(ColorUtils.cssPathForColor(Color.STANDARD))));
        assertEquals(Color.BLUE, prefs.getSystemColor());

        focus("#tfFullScreen");
        click(row(node("#lvModes"), "ВО ВЕСЬ ЭКРАН"));
        fire(node("#btnApply"));
        waitFor(() -> prefs.isFullscreenModeEnable() && App.stage.isFullScreen(), "full screen");
        click(row(node("#lvModes"), "В ОКНЕ"));
        // The same apply button a second time, so it waits past the chooser's press guard before
        // firing.
        fireAgain(node("#btnApply"));
        // Back in the window: both the stored flag and the stage's real state are checked.
        waitFor(() -> !prefs.isFullscreenModeEnable() && !App.stage.isFullScreen(), "back in the window");

        focus("#tfManualInputVat");
        click(row(node("#lvModes"), "НДС 10%"));
        fire(node("#btnApply"));
        waitFor(() -> "НДС 10%".equals(prefs.getManualInputVat().getName()), "the manual-input VAT stored");

        focus("#tfManualInputTax");
        click(row(node("#lvModes"), "ПАТЕНТ"));
        fire(node("#btnApply"));
        waitFor(() -> prefs.getTaxSystem() == TaxSystem.PATENT, "the manual-input tax system stored");
        // Closing hands back to the sale screen, whose second payment button now shows the
        // transfer type chosen above.
        close();

        // the sale screen shows the new payment buttons once the settings close
        waitFor(() -> "На счет".equals(text(find("#type2PayName"))), "the second payment button");

        open("Настройки", SettingsCommonsActivity.class);
        // The banknote field must show exactly the stored string.
        assertEquals(call(prefs::getBanknoteTypes), text(node("#tfBanknotes")));
        assertEquals("Наличные, Банковский перевод", text(node("#tfPaymentTypes")));
        assertEquals("Код товара, Артикул", text(node("#tfSkuDetails")));
        assertEquals("Синий", text(node("#tfColor")));
        assertEquals("В окне", text(node("#tfFullScreen")));
        assertEquals("НДС 10%", text(node("#tfManualInputVat")));
        assertEquals("ПАТЕНТ", text(node("#tfManualInputTax")));
        close();
    }

    @Test
    @Order(2)
    void printModeOtherThanAlwaysNeedsTheDefaultMail() throws Exception {
        open("Настройки", SettingsCommonsActivity.class);
        // The print mode starts as "Всегда", and in that mode the default mail field is hidden.
        node("#tfPrintedSettings", "Всегда");
        // Taken straight from the scene graph while hidden, and kept so it can be typed into once
        // the mode changes.
        SettingsTextField mail = call(() -> (SettingsTextField) Screen.scene.getRoot().lookup("#tfDefaultMail"));
        assertFalse(call(mail::isVisible));

        focus("#tfPrintedSettings");
        click(row(node("#lvPrintedSettings"), "НИКОГДА"));
        fire(node("#btnApply"));
        node("#lblBody", "Необходимо заполнить поле почта по умолчанию и нажать продолжить");
        fire(node("#positiveBtn"));
        // Applying "НИКОГДА" with no mail brings up the warning and leaves ALWAYS stored.
        assertEquals(PrintedSettings.ALWAYS, prefs.getPrintedSettings());

        type(mail, "shop@example.ru");
        // The second press of the same apply button. With the mail filled in, NEVER is stored
        // along with the address.
        fireAgain(node("#btnApply"));
        waitFor(() -> prefs.getPrintedSettings() == PrintedSettings.NEVER, "the print mode stored");
        assertEquals("shop@example.ru", prefs.getDefaultMailAddress());
        close();

        open("Настройки", SettingsCommonsActivity.class);
        assertEquals("Никогда", text(node("#tfPrintedSettings")));
        assertEquals("shop@example.ru", text(node("#tfDefaultMail")));
        close();
    }

    @Test
    @Order(3)
    void plainFieldsAreSavedAndAnOutOfRangeCheckTimeIsRefused() throws Exception {
        open("Настройки", SettingsCommonsActivity.class);
        type(node("#tfReadKKM"), "20");
        type(node("#tfNetworkTimeout"), "7");
        type(node("#tfTimeToCheck"), "2,5");
        // One press of Применить saves all three fields. The wait is on the check time, and the
        // other two are asserted once it is stored.
        fire(node(".button", "Применить"));
        waitFor(() -> "2,5".equals(prefs.getHonestSignTimeToCheck()), "the check time stored");
        assertEquals("20", prefs.getTimeoutKM());
        assertEquals("7", prefs.getNetworkTimeout());

        // over 10 s cannot be typed, under 0.1 s is refused on apply
        type(node("#tfTimeToCheck"), "12");
        // A value over the limit is not accepted as it is typed, so the field keeps the earlier
        // "2,5". The decimal separator is a comma.
        assertEquals("2,5", text(node("#tfTimeToCheck")));
        type(node("#tfTimeToCheck"), "0");
        fire(node(".button", "Применить"));
        node("#lblBody", "Время ответа должно быть от 0,1 до 10 сек");
        fire(node("#positiveBtn"));
        // "0" is typed but refused on apply with the 0,1..10 range message, and the stored value
        // stays "2,5".
        assertEquals("2,5", prefs.getHonestSignTimeToCheck());
        close();

        open("Настройки", SettingsCommonsActivity.class);
        assertEquals("20", text(node("#tfReadKKM")));
        assertEquals("7", text(node("#tfNetworkTimeout")));
        assertEquals("2,5", text(node("#tfTimeToCheck")));
        close();
    }

    @Test
    @Order(4)
    void crptTokenIsCheckedBeforeItIsKept() throws Exception {
        // the marking service where nothing answers
        App.HONEST_SIGN_URL = "http://127.0.0.1:" + freePort();
        // Set before the screen opens: the marking service address points at a free local port.
        open("Настройки", SettingsCommonsActivity.class);

        type(node("#tfApiToken"), "0123456789abcdef");
        fire(node(".button", "Применить"));
        node("#lblBody", "Произошла ошибка в при вводе токена Честного знака. Неверная длина токена");
        // A 16-character token is refused for its length before any request.
        fire(node("#positiveBtn"));

        type(node("#tfApiToken"), "0123456789abcdef0123456789abcdef");
        // Thirty-two hex characters are shown grouped 8-4-4-4-12 with hyphens.
        assertEquals("01234567-89ab-cdef-0123-456789abcdef", text(node("#tfApiToken")));
        fire(node(".button", "Применить"));
        node("#lblBody", "Произошла ошибка в при вводе токена Честного знака. Попробуйте ещё раз.");
        fire(node("#positiveBtn"));
        // A token of the right length fails against the service with nothing listening, and no
        // header is kept.
        assertEquals("", call(prefs::getHonestSignHeader));
        close();
    }

    @Test
    @Order(5)
    void egaisSettingsAreSavedAndTheCheckReportsAnUnreachableUtm() throws Exception {
        open("ЕГАИС", SettingsEgaisActivity.class);
        node("#lblHeader", "ЕГАИС");
        // A port with no listener, so the connection check against the UTM fails.
        int port = freePort();
        type(node("#tfHost"), "http://127.0.0.1:" + port);
        type(node("#tfName"), "ООО Ромашка");
        type(node("#tfInn"), "7701234567");
        type(node("#tfKpp"), "770101001");
        type(node("#tfAddress"), "Москва, ул. Ленина, 1");
        type(node("#tfFsrarId"), "030000123456");
        fire(node(".button", "Проверить соединение"));

        waitFor(() -> find(".check-text-area") != null
                && ((TextArea) find(".check-text-area")).getText().contains("Соединение не УСТАНОВЛЕНО"), "the check result");
        // The failed check marks the UTM settings invalid but still saves the typed values,
        // checked one by one below.
        assertFalse(prefs.isUtmSettingsValid());
        EgaisSettings saved = prefs.getEgaisSettings();
        // The address is split: the host without its scheme, and the port kept as a number.
        assertEquals("127.0.0.1", saved.utmHost);
        assertEquals(port, saved.utmPort);
        assertEquals("ООО Ромашка", saved.utmOrganizationName);
        assertEquals("7701234567", saved.utmInn);
        assertEquals("770101001", saved.utmKpp);
        assertEquals("Москва, ул. Ленина, 1", saved.utmOrganizationAddress);
        assertEquals("030000123456", saved.utmFsrarId);
        close();

        open("ЕГАИС", SettingsEgaisActivity.class);
        assertEquals("http://127.0.0.1:" + port, text(node("#tfHost")));
        assertEquals("030000123456", text(node("#tfFsrarId")));
        // an address without a port is kept with the scheme's one
        type(node("#tfHost"), "http://127.0.0.1");
        fire(node(".button", "Проверить соединение"));
        // The check also saves the address. With no port given, the stored port becomes 80, the
        // http default.
        waitFor(() -> prefs.getEgaisSettings().utmPort != port, "the address saved");
        assertEquals(80, prefs.getEgaisSettings().utmPort);
        close();
    }

    @Test
    @Order(6)
    void pinpadChoiceIsWrittenToItsConfigAndTheSlipCountKept() throws Exception {
        // The pinpad config file in the till's directory. It is written for a chosen pinpad and
        // removed when none is chosen.
        Path config = Till.dir.resolve("pinpad_config.json");
        open("Пинпад", SettingsPinPadActivity.class);
        assertEquals("Без пинпада", text(node("#tfPinPadType")));

        focus("#tfPinPadType");
        click(row(node("#lvModes"), "ТЕСТОВЫЙ ПИНПАД"));
        fire(node("#btnApply"));
        waitFor(() -> Files.exists(config), "the pinpad config");
        assertTrue(Files.readString(config).contains("Тестовый пинпад"));
        // Stored type numbers seen here: 0 for no pinpad, 1 for the test pinpad, 2 for Arcus 2.
        // The cash register model record gets the pinpad's name as well.
        assertEquals(1, prefs.getPiPadType());
        assertEquals("Тестовый пинпад", CashRegisterModelDao.getInstance().getCashRegisterModelEntity().getPinpad());

        click(row(node("#lvModes"), "INGENICO ARCUS 2"));
        // The second pick uses the same apply button, so it needs the delayed press.
        fireAgain(node("#btnApply"));
        waitFor(() -> Files.readString(config).contains("Arcus21"), "the Arcus config");
        assertEquals(2, prefs.getPiPadType());
        assertEquals("Ingenico ARCUS 2", text(node("#tfPinPadType")));

        focus("#tfTwoCheck");
        click(row(node("#lvModes"), "ДВА ЧЕКА"));
        fire(node("#btnApply"));
        waitFor(() -> prefs.isPrintSecondSlipEnabled(), "two slips");
        assertEquals("Два чека", text(node("#tfTwoCheck")));
        close();

        open("Пинпад", SettingsPinPadActivity.class);
        assertEquals("Ingenico ARCUS 2", text(node("#tfPinPadType")));
        assertEquals("Два чека", text(node("#tfTwoCheck")));
        focus("#tfPinPadType");
        click(row(node("#lvModes"), "БЕЗ ПИНПАДА"));
        fire(node("#btnApply"));
        // Choosing no pinpad deletes the config, resets the type to 0, and removes the slip-count
        // field from the screen.
        waitFor(() -> !Files.exists(config), "the pinpad config removed");
        assertEquals(0, prefs.getPiPadType());
        waitFor(() -> find("#tfTwoCheck") == null, "the slip count hidden");
        close();
    }

    @Test
    @Order(7)
    void hardwareScreenShowsItsEmptyFields() throws Exception {
        open("Оборудование", SettingsHardwareActivity.class);
        node("#lblHeader", "Оборудование");
        fire(node(".button", "Поиск устройств"));
        // After the device search, all three device fields are still empty.
        for (String field : List.of("#tfKkm", "#tfScanner", "#tfPinPad")) {
            assertEquals("", text(node(field)));
        }
        close();
    }

    @Test
    @Order(8)
    void ofdAddressIsReadFromTheRegisterAndAChangedPortWrittenToIt() throws Exception {
        open("Настройки", SettingsCommonsActivity.class);
        assertEquals("ofd.example.ru", text(node("#tfOfdHost")));
        assertEquals("7777", text(node("#tfOfdPort")));
        // Host and port are filled from the simulated register, and both stay editable.
        assertFalse(call(() -> find("#tfOfdHost").isDisabled() || find("#tfOfdPort").isDisabled()));

        type(node("#tfOfdPort"), "7790");
        fire(node(".button", "Применить"));
        close();

        open("Настройки", SettingsCommonsActivity.class);
        assertEquals("ofd.example.ru", text(node("#tfOfdHost")));
        // On reopening, the changed port is shown next to the unchanged host.
        assertEquals("7790", text(node("#tfOfdPort")));
        close();
    }

    /**
     * From the sale screen: the arc button, then the menu entry, then the screen awaited.
     */
    private static void open(String entry, Class<? extends Activity> screen) throws Exception {
        fire(node("#menuBtn"));
        click(node(".menu-item", entry));
        waitFor(() -> screen.isInstance(ActivityManager.INSTANCE.getCurrent()), entry);
        // Waits for the close button so the new screen is built before the caller looks up its
        // fields.
        node("#btnClose");
    }

    private static void close() throws Exception {
        fire(node("#btnClose"));
        // Also waits for the close button to be gone, so later lookups cannot hit the settings
        // screen's nodes.
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity
                && find("#btnClose") == null, "the sale screen");
    }

    /**
     * The field takes the focus, as a touch on it gives.
     */
    private static void focus(String field) throws Exception {
        Node node = node(field);
        // Focus is requested on the FX thread.
        call(() -> {
            node.requestFocus();
            return null;
        });
    }

    /**
     * The shown row of the list whose labels include the text.
     */
    private static ListCell<?> row(ListView<?> list, String text) throws Exception {
        waitFor(() -> findRow(list, text) != null, "row " + text);
        // After the wait, the row is looked up again inside call, so the cell returned is the one
        // present on the FX thread at that moment.
        return call(() -> findRow(list, text));
    }

    private static ListCell<?> findRow(ListView<?> list, String text) {
        // Only visible, non-empty cells count. A cell matches when any of its labels has exactly
        // the text, and the first match wins, or null when none does.
        return list.lookupAll(".list-cell").stream()
                .filter(n -> n.isVisible() && !((ListCell<?>) n).isEmpty())
                .map(n -> (ListCell<?>) n)
                .filter(cell -> cell.lookupAll(".label").stream().anyMatch(l -> text.equals(((Label) l).getText())))
                .findFirst().orElse(null);
    }

    /**
     * A second press of the same button: the choosers take one press in 300 ms, and a person's
     * second tap comes later than that.
     */
    private static void fireAgain(Node button) throws Exception {
        // 400 ms is longer than the 300 ms during which a chooser ignores another press.
        Thread.sleep(400);
        fire(button);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return, so nothing
        // listens on the port handed back.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
