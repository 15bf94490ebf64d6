package ru.zalnera.cashregister.ui.controller.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.commons.kkt.TestCashRegister;
import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.activity.RefundActivity;
import ru.zalnera.cashregister.ui.activity.SettingsPinPadActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.stubs.yarus.YarusL7150;

/**
 * Card payment and its refund by receipt on the two pinpads the program drives, with the "Без кассы" register: the Yarus-L7150 over TCP (its stand-in in
 * stubs/servers) and Ingenico Arcus 2 through JNA (its stand-in library built from stubs/native).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PinpadPaymentTest {

    /**
     * Shown while the pinpad works; waited for both to appear and to go.
     */
    private static final String PINPAD_PROMPT = "\t\tСледуйте инструкциям на дисплее пинпада";

    private static YarusL7150 yarus;

    @BeforeAll
    static void startTheProgram() throws Exception {
        // the register keeps its shift and cash in the user preferences, which outlive a run
        Preferences.userRoot().node(TestCashRegister.class.getSimpleName()).removeNode();
        // Runs after the preferences node is removed, so the register starts with no shift and no
        // cash.
        Till.startLoggedIn();
        yarus = YarusL7150.start(0, 500);
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        // The pinpad is stopped before the till.
        yarus.stop();
        Till.stop();
    }

    @Test
    @Order(1)
    void yarusPaysReportsACancelledPaymentAndCancelsThePaymentOnARefundByReceipt() throws Exception {
        // a pinpad chosen in the settings, then its config pointed at the Yarus (the file only names it)
        choosePinpad("ТЕСТОВЫЙ ПИНПАД");
        Files.writeString(Till.dir.resolve("pinpad_config.json"), yarus.pinpadConfig());

        Document bread = payByCard("Продукты", "Хлеб белый");
        assertEquals(4500, bread.getTotalAmount());
        // The payment's RRN keys what the Yarus recorded.
        String rrn = cardPaymentId(bread).rrnLink;
        assertEquals(4500, yarus.payments().get(rrn).sum);

        // the card holder presses cancel: the payment refused, the receipt kept
        yarus.cancelNext();
        click(node(".catalog-tile", "Продукты"));
        click(node(".catalog-tile", "Хлеб белый"));
        node("#totalSumVal", "45 ₽");
        fire(node("#type2PayBtn"));
        node("#descLbl", "\t\t\t\tОперация отклонена\t\t\t");
        // the card screen is removed once the failure screen has slid in
        waitFor(() -> find("#descLbl2", PINPAD_PROMPT) == null, "the failure screen settled");
        fire(node("#actionBtn", "ПРОДОЛЖИТЬ"));
        waitFor(() -> find("#actionBtn") == null, "back on the sale screen");
        node("#totalSumVal", "45 ₽");
        // The cancelled payment left no record, so only the first sale is there.
        assertEquals(1, yarus.payments().size());
        // The kept receipt is cleared so that the refund starts from an empty sale screen.
        fire(node(".link", "Очистить"));
        fire(node(".button", "ДА"));
        node("#totalSumVal", "0 ₽");

        refundByCard(bread);
        // A refund by receipt cancels the original payment on the Yarus rather than making a new
        // one.
        assertTrue(yarus.payments().get(rrn).cancelled);
    }

    @Test
    @Order(2)
    void arcusChosenInTheSettingsPaysAndVoidsThePaymentOnARefundByReceipt() throws Exception {
        // the library under the name the code passes, as JNA maps it on Linux
        Path dir = Files.createTempDirectory("arcus");
        // -fPIC is needed for a shared library; the backslashes are literal characters of a Linux
        // file name.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o",
                dir.resolve("lib..\\Arcus2\\DLL\\Arccom.dll.so").toString(), "stubs/native/arcus/arccom.c")
                .inheritIO().start();
        // A failed compile stops the test here instead of at library loading.
        assertEquals(0, gcc.waitFor(), "gcc");
        // Set before Arcus is chosen, so the search path is already in place when the library
        // loads.
        System.setProperty("jna.library.path", dir.toString());
        choosePinpad("INGENICO ARCUS 2");

        Document milk = payByCard("Продукты", "Молочные", "Молоко 3,2%");
        CardPaymentId id = cardPaymentId(milk);
        // The first payment on the freshly built library gets these ids.
        assertEquals("000000000001", id.rrnLink);
        assertEquals("0001", id.receiptNumber);

        refundByCard(milk);
    }

    /** Settings → Пинпад: the row chosen and applied, and back to the sale screen. */
    private static void choosePinpad(String row) throws Exception {
        fire(node("#menuBtn"));
        click(node(".menu-item", "Пинпад"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof SettingsPinPadActivity, "the pinpad settings");
        Node field = node("#tfPinPadType");
        // Focusing the field brings up the list of modes.
        call(() -> {
            field.requestFocus();
            return null;
        });
        ListView<?> list = node("#lvModes");
        // The rows are filled in after the list shows, so they are polled.
        waitFor(() -> row(list, row) != null, "row " + row);
        click(call(() -> row(list, row)));
        fire(node("#btnApply"));
        // The field may show the row's name in a different case.
        waitFor(() -> row.equalsIgnoreCase(Screen.text(field)), "the choice applied");
        fire(node("#btnClose"));
        // The settings' close button may still be on screen after the switch to the sale screen.
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity && find("#btnClose") == null,
                "the sale screen");
    }

    /** A sale of one item from the catalogue (tiles clicked in turn) paid by card on the pinpad, printed and saved. */
    private static Document payByCard(String... tiles) throws Exception {
        for (String tile : tiles) {
            click(node(".catalog-tile", tile));
        }
        // A non-zero total means the tiles put the line in the receipt.
        waitFor(() -> find("#totalSumVal", "0 ₽") == null, "the line in the receipt");
        int before = sales().size();
        fire(node("#type2PayBtn"));
        // Either the closed-shift dialog or the pinpad screen comes first.
        waitFor(() -> find(".button", "ПРОДОЛЖИТЬ") != null || find("#descLbl2") != null, "the payment screen");
        if (call(() -> find(".label", "СМЕНА ЗАКРЫТА")) != null) {
            // the first payment opens the shift
            fire(node(".button", "ПРОДОЛЖИТЬ"));
        }
        node("#descLbl2", PINPAD_PROMPT);
        printed();
        waitFor(() -> sales().size() == before + 1, "the receipt saved");
        // The list is newest first, so index 0 is the sale just paid.
        return sales().get(0);
    }

    /** The menu's refund, the sale's receipt chosen and paid back by card on the pinpad. */
    private static void refundByCard(Document sale) throws Exception {
        fire(top("#menuBtn"));
        click(node(".menu-item", "Возврат"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof RefundActivity, "the refund screen");
        click(node("#checkNum", "Чек №" + sale.getDocumentNum()));
        // The refund screen takes over the sale's total.
        node("#totalSumVal", AmountUtils.format(sale.getTotalAmount()));
        fire(top("#type2PayBtn"));
        node("#titleLbl", "Возврат на карту");
        printed();
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity, "back on the sale screen");
        // The refund receipt points at the sale through its related document id.
        waitFor(() -> DocumentsDao.getInstance().getDao().queryForAll().stream()
                .anyMatch(d -> sale.getId().equals(d.getRelatedDocumentId())), "the refund receipt saved");
    }

    private static void printed() throws Exception {
        node(".label", "Чек напечатан");
        waitFor(() -> find("#finishBtn") == null, "the printing closed");
        Node front = top("#frontContainer");
        // A translate of 0 means the sale screen is back in place.
        waitFor(() -> front.getTranslateX() == 0, "the screens slid back");
    }

    private static CardPaymentId cardPaymentId(Document document) {
        return new Gson().fromJson(document.getCardPaymentId(), CardPaymentId.class);
    }

    /** The paid receipts, newest first. */
    private static List<Document> sales() {
        return DocumentsDao.getInstance().getPaymentDocuments().blockingGet();
    }

    /** The node of the screen on top (the refund screen opens over the sale screen). */
    private static Node top(String selector) throws Exception {
        return call(() -> {
            List<Node> all = List.copyOf(Screen.scene.getRoot().lookupAll(selector));
            // The last match in lookup order is the one on the screen drawn on top; with no match
            // at all this throws.
            return all.get(all.size() - 1);
        });
    }

    private static ListCell<?> row(ListView<?> list, String text) {
        // Cells are reused, so hidden or empty ones may still hold old text and are skipped.
        return list.lookupAll(".list-cell").stream()
                .filter(n -> n.isVisible() && !((ListCell<?>) n).isEmpty())
                .map(n -> (ListCell<?>) n)
                .filter(cell -> cell.lookupAll(".label").stream().anyMatch(l -> text.equals(((Label) l).getText())))
                .findFirst().orElse(null);
    }

}
