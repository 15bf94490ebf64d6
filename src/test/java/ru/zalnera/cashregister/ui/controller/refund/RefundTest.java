package ru.zalnera.cashregister.ui.controller.refund;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.scan;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentLinesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypeTotalsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxTotalsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.repo.remote.sync.FullSyncOrigin;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.activity.RefundActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.widget.controls.date_picker.CustomDatePicker;

/**
 * Refunds with the "Без кассы" register, as the cashier makes them from the menu after two sales
 * (bread in cash, milk by card): by receipt, found by number, amount and date, its lines fetched
 * from the back office or taken from the till's copy, and paid back in cash and by card; without a
 * receipt, from the catalogue and by barcode; the shift statistics after them; and a refund by a
 * type without a screen of its own. Each test starts on the sale screen the one before returned to;
 * from the second on, the back office is down.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RefundTest {

    private static Document bread;
    private static Document milk;
    private static long withoutReceipt;

    @BeforeAll
    static void startTheProgram() throws Exception {
        Till.startLoggedIn();
        bread = sell("#type1PayBtn", "Продукты", "Хлеб белый");
        milk = sell("#type2PayBtn", "Продукты", "Молочные", "Молоко 3,2%");
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        Till.stop();
    }

    @Test
    @Order(1)
    void byReceiptSearchedByNumberAmountAndDateFetchedFromTheBackOfficeAndPaidBackInCash() throws Exception {
        // the back office holds the receipt; the till keeps only its header, as the sync brings it
        Scheduler.INSTANCE.restartSync(FullSyncOrigin.PERIODIC).blockingGet();
        assertTrue(Till.backOffice.documents().stream().anyMatch(d -> bread.getId().equals(d.get("id").getAsString())));
        DocumentLinesDao.getInstance().delete(DocumentLinesDao.getInstance().forDocument(bread));
        PaymentTypeTotalsDao.getInstance().delete(PaymentTypeTotalsDao.getInstance().getPaymentTypeTotal(bread));
        DeleteBuilder<TaxTotal, String> taxes = TaxTotalsDao.getInstance().deleteBuilder();
        taxes.where().eq("DOCUMENT_ID", bread);
        taxes.delete();

        openRefund();
        node(".button", "Возврат без чека");
        waitFor(() -> rows() == 2, "both receipts listed");

        focus("#searchNumber");
        keys(String.valueOf(bread.getDocumentNum()));
        waitFor(() -> rows() == 1 && find("#checkNum", "Чек №" + bread.getDocumentNum()) != null, "the receipt found by number");
        fire(node(".button", "Очистить"));
        waitFor(() -> rows() == 2, "the number cleared");

        focus("#searchAmount");
        keys(AmountUtils.format(bread.getTotalAmount(), false));
        waitFor(() -> rows() == 1 && find("#checkNum", "Чек №" + bread.getDocumentNum()) != null, "the receipt found by amount");
        keys("9");
        waitFor(() -> rows() == 0, "no receipt of that amount");
        fire(node(".button", "Очистить"));
        fire(node(".button", "Применить"));
        waitFor(() -> rows() == 2, "the amount cleared");

        pickDate(LocalDate.now().minusDays(1));
        waitFor(() -> rows() == 0, "nothing sold yesterday");
        pickDate(LocalDate.now());
        waitFor(() -> rows() == 2, "both sold today");

        click(node("#checkNum", "Чек №" + bread.getDocumentNum()));
        Node total = node("#totalSumVal", AmountUtils.format(bread.getTotalAmount()));
        assertEquals(List.of("Хлеб белый"), call(RefundTest::lines));
        assertEquals(1, DocumentLinesDao.getInstance().forDocument(bread).size(), "the lines fetched from the back office");

        fire(near(total, "#type1PayBtn"));
        node("#withoutChargeBtn", "ВЕРНУТЬ БЕЗ СДАЧИ");
        pay("ВЕРНУТЬ");
        assertEquals(bread.getTotalAmount(), refunded(bread));
    }

    @Test
    @Order(2)
    void byReceiptFromTheLocalCopyWithTheBackOfficeUnreachablePaidBackByCard() throws Exception {
        // the till holds this receipt's lines, so the refund needs no back office (stopped for good)
        Till.backOffice.stop();
        openRefund();
        click(node("#checkNum", "Чек №" + milk.getDocumentNum()));
        Node total = node("#totalSumVal", AmountUtils.format(milk.getTotalAmount()));

        fire(near(total, "#type2PayBtn"));
        node("#titleLbl", "Возврат на карту");
        pay("ВОЗВРАТ ПРОВЕДЕН");
        assertEquals(milk.getTotalAmount(), refunded(milk));
    }

    @Test
    @Order(3)
    void withoutReceiptFromTheCatalogueAndByBarcode() throws Exception {
        openRefund();
        fire(node(".button", "Возврат без чека"));
        Node catalogue = top("#leftContainer");
        Node products = tile(catalogue, "Продукты");
        // the menu button steps aside for the search keyboard and comes back when it goes
        Node menu = near(catalogue, "#menuBtn");
        Node search = near(catalogue, "#searchView");
        call(() -> {
            search.requestFocus();
            return null;
        });
        waitFor(() -> !menu.isVisible(), "the menu button hidden for the search keyboard");
        call(() -> {
            catalogue.requestFocus();
            return null;
        });
        waitFor(menu::isVisible, "the menu button back");
        click(products);
        click(tile(catalogue, "Хлеб белый"));
        waitFor(() -> lines().equals(List.of("Хлеб белый")), "the bread in the refund");
        // a free-price item's price entry closed without a price leaves scanning on
        click(tile(catalogue, "Назад"));
        click(tile(catalogue, "Услуги"));
        click(tile(catalogue, "Доставка"));
        Node price = node("#titleView", "Доставка");
        click(near(price, "#closeBtn"));
        waitFor(() -> price.getScene() == null, "the price entry closed");
        scan("4600000000024");
        waitFor(() -> lines().size() == 2 && lines().contains("Молоко 3,2%"), "the scanned milk in the refund");
        withoutReceipt = call(() -> PaymentProcessorHolder.get().getCheck().getTotalSum());
        Node total = node("#totalSumVal", AmountUtils.format(withoutReceipt));

        fire(near(total, "#type2PayBtn"));
        pay("ВОЗВРАТ ПРОВЕДЕН");
        waitFor(() -> refunds().stream().anyMatch(r -> r.getRelatedDocumentId() == null && r.getTotalAmount() == withoutReceipt),
                "the refund without receipt saved");
    }

    @Test
    @Order(4)
    void shiftStatisticsShowTheSalesAndRefunds() throws Exception {
        fire(top("#menuBtn"));
        click(node(".menu-item", "Смены"));
        node("#sellCashView", AmountUtils.format(bread.getTotalAmount()));
        node("#sellCardView", AmountUtils.format(milk.getTotalAmount()));
        node("#refundCashView", AmountUtils.format(bread.getTotalAmount()));
        node("#refundCardView", AmountUtils.format(milk.getTotalAmount() + withoutReceipt));
        node("#currentMoneyView", "0 ₽");
    }

    @Test
    @Order(5)
    void aTypeWithoutAScreenOfItsOwnOnAReceiptButtonGoesStraightToPrinting() throws Exception {
        Till.showCashAndBankTransferButtons();
        int before = refunds().size();
        openRefund();
        fire(node(".button", "Возврат без чека"));
        Node catalogue = top("#leftContainer");
        click(tile(catalogue, "Продукты"));
        click(tile(catalogue, "Хлеб белый"));
        Node total = node("#totalSumVal", AmountUtils.format(bread.getTotalAmount()));
        Label transfer = near(total, "#type2PayName");
        waitFor(() -> "На счет".equals(transfer.getText()), "the bank transfer button");
        fire(near(total, "#type2PayBtn"));
        node(".label", "Чек напечатан");
        waitFor(() -> refunds().size() == before + 1, "the refund saved");
    }

    /**
     * A sale on the sale screen: the catalogue tiles clicked in turn, paid by the given button,
     * and the receipt as the till saved it.
     */
    private static Document sell(String payButton, String... tiles) throws Exception {
        for (String tile : tiles) {
            click(node(".catalog-tile", tile));
        }
        waitFor(() -> find("#totalSumVal", "0 ₽") == null, "the line in the receipt");
        fire(node(payButton));
        waitFor(() -> find(".button", "ПРОДОЛЖИТЬ") != null || find("#actionBtn") != null, "the payment screen");
        if (call(() -> find(".button", "ПРОДОЛЖИТЬ")) != null) {
            // the first payment opens the shift
            fire(node(".button", "ПРОДОЛЖИТЬ"));
        }
        int before = sales().size();
        pay(null);
        waitFor(() -> sales().size() == before + 1, "the receipt saved");
        return sales().get(0);
    }

    /**
     * On the payment screen: the whole sum taken (cash without change), the payment confirmed, the
     * receipt printed and the screen back where it was.
     */
    private static void pay(String action) throws Exception {
        Node pay = settled(action == null ? node("#actionBtn") : node("#actionBtn", action));
        if (call(() -> find("#withoutChargeBtn")) != null) {
            fire(node("#withoutChargeBtn"));
        }
        fire(pay);
        node(".label", "Чек напечатан");
        waitFor(() -> find("#finishBtn") == null && ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity,
                "back on the sale screen");
        Node front = top("#frontContainer");
        waitFor(() -> front.getTranslateX() == 0, "the screens slid back");
    }

    /** The node once the screens have stopped sliding (a press during the slide is dropped). */
    private static Node settled(Node node) throws Exception {
        Node front = top("#frontContainer");
        // the screen's payment pane (the receipt has a paymentContainer of its own too)
        Pane payment = call(() -> {
            List<Node> all = Screen.scene.getRoot().lookupAll("#paymentContainer").stream()
                    .filter(p -> p instanceof StackPane).collect(Collectors.toList());
            return (Pane) all.get(all.size() - 1);
        });
        waitFor(() -> front.getTranslateX() == -600
                && (payment.getTranslateX() == 0 || payment.getChildren().isEmpty()), "the screens settled");
        return node;
    }

    /** The node of the screen on top (the refund screen opens over the sale screen). */
    private static Node top(String selector) throws Exception {
        return call(() -> {
            List<Node> all = List.copyOf(Screen.scene.getRoot().lookupAll(selector));
            return all.get(all.size() - 1);
        });
    }

    /** The catalogue tile of that name inside the pane (the sale screen underneath has its own). */
    private static Node tile(Node pane, String name) throws Exception {
        Callable<Node> find = () -> pane.lookupAll(".catalog-tile").stream()
                .filter(t -> t.isVisible() && (name.equals(Screen.text(t)) || t instanceof Parent
                        && ((Parent) t).getChildrenUnmodifiable().stream().anyMatch(c -> name.equals(Screen.text(c)))))
                .findFirst().orElse(null);
        waitFor(() -> find.call() != null, "the tile " + name);
        return call(find);
    }

    private static void openRefund() throws Exception {
        fire(top("#menuBtn"));
        click(node(".menu-item", "Возврат"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof RefundActivity, "the refund screen");
    }

    /** The day chosen on the calendar that the date field opens. */
    private static void pickDate(LocalDate day) throws Exception {
        focus("#searchDate");
        CustomDatePicker picker = node("#datePicker");
        waitFor(picker::isShowing, "the calendar open");
        call(() -> {
            picker.setValue(day);
            picker.hide();
            return null;
        });
        waitFor(() -> find("#datePicker") == null, "the calendar closed");
    }

    private static void focus(String selector) throws Exception {
        Node field = node(selector);
        call(() -> {
            field.requestFocus();
            return null;
        });
    }

    /** The keys of the refund keypad, one by one. */
    private static void keys(String text) throws Exception {
        for (char key : text.toCharArray()) {
            fire(node(".numpad-button", String.valueOf(key)));
        }
    }

    /** The receipt rows shown in the refund list. */
    private static int rows() {
        return Screen.scene.getRoot().lookupAll("#checkNum").size();
    }

    /** The names of the lines in the receipt on screen, as the program holds it (on the FX thread). */
    private static List<String> lines() {
        return PaymentProcessorHolder.get().getCheck().getCheckItems().stream()
                .map(CheckItem::getName).collect(Collectors.toList());
    }

    /** The paid receipts, newest first. */
    private static List<Document> sales() {
        return DocumentsDao.getInstance().getPaymentDocuments().blockingGet();
    }

    private static List<Document> refunds() throws Exception {
        return DocumentsDao.getInstance().getDao().queryForEq(Document.DOC_TYPE_ID,
                DocumentsDao.getInstance().getSession().documentTypes().getByName("RETAIL_RETURN"));
    }

    /** The total of the refund receipts saved against that sale. */
    private static long refunded(Document sale) throws Exception {
        waitFor(() -> refunds().stream().anyMatch(r -> sale.getId().equals(r.getRelatedDocumentId())), "the refund receipt saved");
        return refunds().stream().filter(r -> sale.getId().equals(r.getRelatedDocumentId()))
                .mapToLong(Document::getTotalAmount).sum();
    }
}
