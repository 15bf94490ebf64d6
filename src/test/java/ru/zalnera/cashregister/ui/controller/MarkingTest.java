package ru.zalnera.cashregister.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.scan;
import static ru.zalnera.cashregister.testutil.Screen.text;
import static ru.zalnera.cashregister.testutil.Screen.type;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.repo.local.db.dao.HonestSignUrlsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncResult;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.activity.SettingsCommonsActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.stubs.marking.Marking;

/**
 * Marks scanned on the sale screen, checked online against the CRPT stand-in (the program
 * started with its address), by the local module once CRPT is down, and by TS PIOT.
 */
class MarkingTest {
    /**
     * Started once for the whole class; stopCrpt in the test takes down its CRPT check while the
     * rest keeps running.
     */
    private static Marking marking;
    private static JsonObject data;

    @BeforeAll
    static void start() throws Exception {
        data = JsonParser.parseString(Files.readString(Paths.get(Marking.DATA))).getAsJsonObject();
        marking = Marking.start(Marking.LOCAL_MODULE_PORT, Marking.TS_PIOT_PORT, 0, Paths.get(Marking.DATA));
        System.setProperty("ru.zalnera.cashregister.honest_sign_url", marking.cdnUrl());
        Till.startLoggedIn();
    }

    @AfterAll
    static void stop() throws Exception {
        Till.stop();
        marking.stop();
    }

    @Test
    void marksAreCheckedOnceTheTillHasTheMarkingSubscriptionAndTheLocalModuleIsInitialised() throws Exception {
        PreferencesHelper prefs = PreferencesHelperProvider.get();
        // Marks 0, 1 and 2 of the data file: one accepted, one blocked from sale, and a tobacco
        // mark with an MRC.
        String good = mark(0);
        String blocked = mark(1);
        String mrc = mark(2);

        // unpaid: no "Маркировка" subscription, the mark is refused before any check
        scan(good);
        // Without the subscription, the dialog refuses the mark before any check is made.
        node("#lblBody", "Нет активной подписки на услугу \"Маркировка\". Товар не будет добавлен в чек.");
        fire(node("#positiveBtn"));
        // After the refusal the receipt still has no lines.
        assertEquals(List.of(), lines());

        String tillId = PosDao.getInstance().getCurrent().getId();
        Till.backOffice.subscribe(tillId, "Маркировка", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30), true);
        // The sync brings the new subscription, which turns on the marking-use preference.
        assertEquals(SyncResult.Status.SUCCESS, Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet().status);
        assertTrue(prefs.isMarkingUse());

        // the CRPT address the program was started with, saved as App.main saves it
        prefs.saveHonestSignBaseUrl(App.HONEST_SIGN_URL);
        openSettings();
        type(node("#tfApiToken"), data.get("token").getAsString());
        // The check time is typed with a decimal comma and stored as the same string.
        type(node("#tfTimeToCheck"), "2,5");
        fire(node(".button", "Применить"));
        // Applying a token starts the local module's database download, which this dialog
        // announces.
        node("#lblBody", "Скачивается база данных локального модуля ЧЗ. Ориентировочное время готовности 1.5 – 2 часа. Можно продолжать работу");
        fire(node("#positiveBtn"));
        assertEquals(data.get("token").getAsString(), prefs.getHonestSignHeader());
        assertEquals("2,5", prefs.getHonestSignTimeToCheck());
        closeSettings();
        // the check host that the CDN lists, kept once the token is in
        waitFor(() -> HonestSignUrlsDao.getInstance().getHonestSignUrlsFromHost(App.HONEST_SIGN_URL) != null, "the CRPT check host");

        scan(good);
        node("#nameLabel", "Масло подсолнечное 1 л");
        node("#totalSumVal", "150 ₽");
        // Reads the first receipt line, whose industry properties and barcode hold what the online
        // check returned.
        CheckItem oil = call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().get(0));
        // The tag holds a 36-character UUID and a numeric Time.
        assertTrue(oil.getIndustryProperties().matches("UUID=[0-9a-f-]{36}&Time=\\d+"),
                oil.getIndustryProperties());
        // The scanned mark is kept in the line's alco-barcode field.
        assertEquals(good, oil.getAlcoBarcode());

        // CRPT down: once its host has had its two tries and the check time is up, the local module checks
        marking.stopCrpt();
        scan(blocked);
        node("#lblBody", "Розничная продажа продукции заблокирована по решению Органов Государственной власти");
        fire(node("#positiveBtn"));
        // Prices are in hundredths, so 15000 is the 150 ₽ of the oil, which is still the only
        // line.
        assertEquals(List.of("Масло подсолнечное 1 л 15000"), lines());

        // the tobacco mark carries an MRC of 200 ₽ above the 180 ₽ of the price list
        scan(mrc);
        node("#lblRangeWarning", "Цена ниже максимальной розничной цены. Использовать цену из прайс-листа или максимальную розничную цену (МРЦ)?");
        // The price-list button shows 180 ₽, formatted the way the screen formats it.
        assertEquals(String.format("Прайс\n %.2f ₽", 180.0), text(node("#btnCurrent")));
        fire(node("#btnMin", String.format("МРЦ\n %.2f ₽", 200.0)));
        node("#nameLabel", "Сигареты");
        // 350 ₽ is the 150 ₽ of the oil plus the 200 ₽ MRC chosen above.
        node("#totalSumVal", "350 ₽");
        // The newest line comes first in the receipt's item list.
        assertEquals(List.of("Сигареты 20000", "Масло подсолнечное 1 л 15000"), lines());

        // with TS PIOT on, the check goes to it instead
        openSettings();
        fire(node("#tsPiotEnabledSwitch"));
        fire(node(".button", "Проверить ТС ПИоТ"));
        // formatted() with no arguments turns each %n into the platform line separator, so the
        // expected text matches the multi-line dialog.
        node("#lblBody", "ТС ПИоТ ID: TSPIOT-000123%nЗН ККТ: 0000000000001%nЗН ФН: 9999078900001234%nИНН ККТ: 7701234567%nТаймаут проверки кода: 1500 мс".formatted());
        fire(node("#positiveBtn"));
        fire(node(".button", "Применить"));
        // Applying saves the setting, and the test polls until the preference shows TS PIOT as on.
        waitFor(prefs::isTsPiotEnabled, "TS PIOT switched on");
        closeSettings();
        // The receipt is cleared so that the next scan is the only line and can be read at index
        // 0.
        fire(node(".hyperlink", "Очистить"));
        fire(node(".button", "ДА"));
        node("#totalSumVal", "0 ₽");
        scan(good);
        node("#nameLabel", "Масло подсолнечное 1 л");
        String tag = call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().get(0).getIndustryProperties());
        // Through TS PIOT the tag also carries the instance and version that TS PIOT reports.
        assertTrue(tag.matches("UUID=[0-9a-f-]{36}&Time=\\d+&Inst=tspiot-7701234567-01&Ver=1.2.0"), tag);
        assertEquals(List.of("Масло подсолнечное 1 л 15000"), lines());
    }

    private static String mark(int index) {
        // Returns the code of the mark at that index in the data file's marks array.
        JsonArray marks = data.getAsJsonArray("marks");
        return marks.get(index).getAsJsonObject().get("code").getAsString();
    }

    private static void openSettings() throws Exception {
        fire(node("#menuBtn"));
        click(node(".menu-item", "Настройки"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof SettingsCommonsActivity, "the settings");
        // Waiting for #btnClose makes sure the settings screen is shown before its fields are
        // used.
        node("#btnClose");
    }

    private static void closeSettings() throws Exception {
        fire(node("#btnClose"));
        // Waits both for the sale activity and for #btnClose to leave the scene, so the next
        // lookup cannot hit a settings node.
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity
                && find("#btnClose") == null, "the sale screen");
    }

    /**
     * The receipt as the program holds it: name and price of each line.
     */
    private static List<String> lines() throws Exception {
        // Each line is the name, a space and the price in hundredths, for example "Сигареты 20000"
        // for 200 ₽.
        return call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().stream()
                .map((CheckItem item) -> item.getName() + " " + item.getPrice())
                .collect(Collectors.toList()));
    }
}
