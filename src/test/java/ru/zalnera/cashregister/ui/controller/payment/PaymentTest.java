/*
 * Pays receipts on the sale screen and checks each payment three ways: by the screens shown, by
 * the sell totals saved per shift and payment type, and by the register's own cash and card
 * totals. The till is started once for the class, so the shift, the saved documents and the
 * register counters carry over between the ordered tests. Each expected sum therefore adds the
 * earlier ones; for example, card is 4500 + 5000 = 9500 kopecks after the mixed payment. The fifth
 * test leaves a refused 100 500 ₽ receipt on screen, and the sixth pays it. Helpers wait for the
 * slide animations before pressing and await labels rather than sleeping where they can.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.ICashRegister;
import ru.zalnera.cashregister.commons.pinpad.test.TestPinpad;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;

/**
 * Paying a receipt on the sale screen with the "Без кассы" register: cash, card with and without
 * the test pinpad, mixed, a type with no screen of its own (from the mixed screen and from a receipt
 * button), each printed and saved; the refused printing with its retry is in PaymentBanTest. Each
 * test starts on the sale screen the one before returned to.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PaymentTest {

    /**
     * Runs once, so the shift, saved receipts and register totals build up across the ordered
     * tests.
     */
    @BeforeAll
    static void startLoggedIn() throws Exception {
        Till.startLoggedIn();
        // the receipt pane is there once the sale screen listens to the scanner
        node("#totalSumVal", "0 ₽");
    }

    @AfterAll
    static void stop() throws Exception {
        Till.stop();
    }

    @Test
    @Order(1)
    void cashOpensTheClosedShiftRefusesLessThanTheTotalShowsTheChangeAndPrints() throws Exception {
        // Each scan of BREAD adds 45 ₽, so the second scan brings the total to 90 ₽.
        scan(BREAD, "45 ₽");
        scan(BREAD, "90 ₽");

        fire(node("#type1PayBtn"));
        // The first payment meets the closed-shift notice; continuing opens the shift, which the
        // assertion checks on both the register and the shift table.
        node(".label", "СМЕНА ЗАКРЫТА");
        fire(node(".button", "ПРОДОЛЖИТЬ"));
        // The pay button is kept for later and pressed only once the sale screen has slid aside.
        Node pay = settled(node("#actionBtn", "ОПЛАТИТЬ"));
        assertTrue(call(() -> register().isShiftOpened() && ShiftsDao.getInstance().getCurrentShift() != null));

        key("5");
        key("0");
        // 50 is under the 90 ₽ total, so paying is disabled and the without-change button is
        // offered.
        node("#tfEntryCash", "50");
        waitFor(pay::isDisabled, "the payment refused below the total");
        node("#withoutChargeBtn", "ОПЛАТА БЕЗ СДАЧИ");

        // Without change sets the entry to the total, leaving 0 ₽ change; the 100 banknote then
        // adds to it, 90 + 100 = 190, with 100 ₽ change.
        fire(node("#withoutChargeBtn"));
        node("#chargeView", "0 ₽");
        fire(banknote("100"));
        node("#tfEntryCash", "190");
        node("#chargeView", "100 ₽");

        fire(pay);
        node("#paymentType", "НАЛИЧНЫЕ");
        node("#incomeView", "190 ₽");
        node("#chargeView", "100 ₽");
        printed();

        Shift shift = call(() -> ShiftsDao.getInstance().getCurrentShift());
        // Sums are in kopecks: 9000 is the 90 ₽ paid in cash.
        saved(shift, PaymentTypeValue.CASH, 9000);
        assertEquals(9000, (long) call(() -> register().getCashSellTotalSum()));
    }

    @Test
    @Order(2)
    void cardWithoutPinpadIsConfirmedByTheCashierAfterTheOutsideTerminal() throws Exception {
        scan(BREAD, "45 ₽");
        fire(node("#type2PayBtn"));
        node("#titleLbl", "Оплата картой");
        node("#sumValue", "45 ₽");
        node("#descLbl", "1. Проведите прием оплаты через терминал");
        // Without a pinpad, the cashier confirms a payment made on a separate terminal.
        fire(settled(node("#actionBtn", "ОПЛАТА ПРОИЗВЕДЕНА")));
        node("#paymentType", "КАРТА");
        printed();

        saved(currentShift(), PaymentTypeValue.BANK_CARD, 4500);
        assertEquals(4500, (long) call(() -> register().getCardSellTotalSum()));
    }

    @Test
    @Order(3)
    void mixedCashAndCardWithTheSumOfEachThenPrinting() throws Exception {
        scan(BREAD, "45 ₽");
        scan(BREAD, "90 ₽");
        fire(node("#extraPayBtn"));
        // The mixed screen's title reads К оплате and each type's entry screen reads К ОПЛАТЕ,
        // which tells the two apart in the waits below.
        node("#titleLbl", "К оплате 90 ₽");
        Node pay = settled(node("#actionBtn", "ПРОВЕСТИ ОПЛАТУ"));
        fire(node("#toggleButton"));

        // 40 saved as cash leaves 90 − 40 = 50 ₽, and paying stays disabled while anything is
        // left.
        fire(paymentTypeButton("Наличные"));
        node("#titleLbl", "К ОПЛАТЕ 90 ₽");
        key("4");
        key("0");
        fire(node("#actionBtn", "СОХРАНИТЬ"));
        node("#paymentSum", "40,00 ₽");
        node("#titleLbl", "К оплате 50 ₽");
        assertTrue(pay.isDisabled());

        fire(paymentTypeButton("Карта"));
        node("#titleLbl", "К ОПЛАТЕ 50 ₽");
        // ВСЯ СУММА fills the card part with the remaining 50 ₽, bringing what is left to 0 ₽.
        fire(node(".button", "ВСЯ СУММА"));
        fire(node("#actionBtn", "СОХРАНИТЬ"));
        node("#titleLbl", "К оплате 0 ₽");
        ListView<?> parts = node("#lvSelectedPaymentTypes");
        // Cells without a graphic are skipped so that the list's empty rows don't count, and
        // comparing sets ignores the order of the two parts.
        waitFor(() -> Set.of("Наличные 40,00 ₽", "Карта 50,00 ₽").equals(parts
                .lookupAll(".list-cell").stream().filter(c -> ((ListCell<?>) c).getGraphic() != null)
                .map(c -> Screen.text(c.lookup("#paymentType")) + " " + Screen.text(c.lookup("#paymentSum")))
                .collect(Collectors.toSet())), "both parts listed");

        // Paying moves to the card step for its 50 ₽ part; its confirm button is pressed only
        // after the previous screen has slid away.
        fire(pay);
        node("#sumValue", "50 ₽");
        paymentSlidAway();
        fire(node("#actionBtn", "ОПЛАТА ПРОИЗВЕДЕНА"));
        // The summary names a mixed payment ОПЛАТА and shows the whole 90 ₽ taken.
        node("#paymentType", "ОПЛАТА");
        node("#incomeView", "90 ₽");
        printed();

        // The per-type totals cover the whole shift: cash is 9000 + 4000 = 13000 and card is 4500
        // + 5000 = 9500.
        saved(currentShift(), PaymentTypeValue.CASH, 9000 + 4000);
        saved(currentShift(), PaymentTypeValue.BANK_CARD, 4500 + 5000);
        assertEquals(13000, (long) call(() -> register().getCashSellTotalSum()));
        assertEquals(9500, (long) call(() -> register().getCardSellTotalSum()));
    }

    @Test
    @Order(4)
    void aTypeWithoutAScreenOfItsOwnGoesStraightToPrinting() throws Exception {
        scan(BREAD, "45 ₽");
        fire(node("#extraPayBtn"));
        // No entry screen follows: the summary shows the 45 ₽ total and the receipt prints.
        fire(settled(paymentTypeButton("На счет")));
        node("#totalView", "45 ₽");
        printed();

        saved(currentShift(), PaymentTypeValue.BANK_TRANSFER, 4500);
        // The bank transfer counts into the register's card sell total: 9500 + 4500.
        assertEquals(9500 + 4500, (long) call(() -> register().getCardSellTotalSum()));
    }

    @Test
    @Order(5)
    void cardOnTheTestPinpadPrintsTheSecondSlipAndTheRefusedSumEndsOnTheFailureScreen() throws Exception {
        // The pinpad config is written into the run folder, and the preferences switch to a pinpad
        // with a second slip before the receipt is paid.
        Files.writeString(Till.dir.resolve("pinpad_config.json"), "{\"manufacturer\":\"СЕПТАГОН\","
                + "\"modelName\":\"" + TestPinpad.MODEL + "\",\"connectionType\":\"OTHER\",\"connectionDetails\":{}}");
        PreferencesHelperProvider.get().setPiPadType(1);
        PreferencesHelperProvider.get().setPrintSecondSlipEnabled(true);

        scan(BREAD, "45 ₽");
        fire(node("#type2PayBtn"));
        // Both texts are awaited in turn on the same label: the instruction first, then the
        // approval.
        node("#descLbl2", "\t\tСледуйте инструкциям на дисплее пинпада");
        node("#descLbl2", "\t\t\t\tОперация одобрена\t\t\t\nОторвите чек,\nОтдайте клиенту\nи нажмите продолжить");
        fire(node("#actionBtn", "ПРОДОЛЖИТЬ"));
        printed();
        // The card documents now add up to 9500 + 4500 = 14000 kopecks.
        saved(currentShift(), PaymentTypeValue.BANK_CARD, 9500 + 4500);

        // the test pinpad refuses 100 500,00 ₽
        click(node("#lblDescription", "Услуги"));
        click(node("#lblDescription", "Доставка"));
        // Delivery takes a free price: the keys make 100500, and one unit gives the 100 500 ₽
        // total that the test pinpad refuses.
        numpad(node("#tfPrice"), "1", "0", "0", "5", "0", "0");
        fire(node(".button", "Добавить в чек"));
        numpad(node("#tfQuantity"), "1");
        fire(node(".button", "Добавить в чек"));
        node("#totalSumVal", "100 500 ₽");
        fire(node("#type2PayBtn"));
        node("#descLbl", "\t\t\t\tОперация отклонена\t\t\t");
        paymentSlidAway();
        fire(node("#actionBtn", "ПРОДОЛЖИТЬ"));
        waitFor(() -> find("#actionBtn") == null, "back on the sale screen");
        // The refused receipt stays on the sale screen with its 100 500 ₽, and the next test pays
        // it.
        node("#totalSumVal", "100 500 ₽");
        // the card receipts so far and the bank transfer, not the refused sum
        assertEquals(9500 + 4500 + 4500, (long) call(() -> register().getCardSellTotalSum()));
    }

    @Test
    @Order(6)
    void aTypeWithoutAScreenOfItsOwnOnAReceiptButtonGoesStraightToPrinting() throws Exception {
        // Putting bank transfer on the receipt's second button lets that button pay the 100 500 ₽
        // left by the fifth test.
        Till.showCashAndBankTransferButtons();
        node("#type2PayName", "На счет");
        fire(node("#type2PayBtn"));
        printed();
        // The 4500 from the fourth test plus 10050000 kopecks, the 100 500 ₽ paid here.
        saved(currentShift(), PaymentTypeValue.BANK_TRANSFER, 4500 + 10050000);
    }

    private static final String BREAD = "4600000000017";

    private static ICashRegister register() throws Exception {
        return CashRegisterHolder.getInstance2();
    }

    private static Shift currentShift() throws Exception {
        return call(() -> ShiftsDao.getInstance().getCurrentShift());
    }

    /** The printing screen, then the success screen closing by itself and the receipt cleared. */
    private static void printed() throws Exception {
        node(".label", "Чек напечатан");
        node("#totalSumVal", "0 ₽");
        // The success screen has no finish button once it has closed by itself.
        waitFor(() -> find("#finishBtn") == null, "the sale screen back");
    }

    /** The receipts of that type saved in the shift add up to the sum. */
    private static void saved(Shift shift, PaymentTypeValue type, long sum) throws Exception {
        // Polls the documents' sell total for that shift and type until it matches, so the
        // expected sum is cumulative over the shift and in kopecks.
        waitFor(() -> DocumentsDao.getInstance().getSellTotalSum(shift,
                PaymentTypesDao.getInstance().getPaymentTypeValue(type)) == sum, "the receipts saved: " + type + " " + sum);
    }

    /** The node once the sale screen has slid aside for the payment (a press during the slide is dropped). */
    private static Node settled(Node node) throws Exception {
        Node front = node("#frontContainer");
        // -600 is the translateX that the sale screen reaches when it has slid aside.
        waitFor(() -> front.getTranslateX() == -600, "the sale screen slid aside");
        return node;
    }

    /** The payment screen has slid away for the one after it (a press during the slide is dropped). */
    private static void paymentSlidAway() throws Exception {
        // the sale screen's pane under the payment screens (the receipt's button row has that id too)
        Pane payment = call(() -> (Pane) Screen.scene.getRoot().lookupAll("#paymentContainer").stream()
                .filter(n -> n instanceof StackPane).findFirst().orElseThrow());
        // The pane is empty once the slide has finished.
        waitFor(() -> payment.getChildren().isEmpty(), "the payment screen slid away");
    }

    /** A payment type's button on the mixed payment screen. */
    private static Node paymentTypeButton(String name) throws Exception {
        return near(node("#paymentNameLbl", name), "#paymentBtn");
    }

    /** A key of the payment screen's keypad. */
    private static void key(String digit) throws Exception {
        Node pad = node("#numpadContainer");
        // Fires the digit with no pause between keys, unlike numpad; orElseThrow fails the test if
        // the keypad has no such key.
        fire(call(() -> pad.lookupAll(".numpad-button").stream()
                .filter(n -> digit.equals(((Labeled) n).getText())).findFirst().orElseThrow()));
    }

    /** Keys of the numpad next to the field, at a cashier's pace. */
    private static void numpad(Node field, String... keys) throws Exception {
        // The numpad is looked up next to the field, and 150 ms pass between keys to keep a
        // cashier's pace.
        Node numpad = near(field, "#numpad");
        for (String key : keys) {
            fire(call(() -> numpad.lookupAll(".numpad-button").stream()
                    .filter(n -> key.equals(((Labeled) n).getText())).findFirst().orElseThrow()));
            Thread.sleep(150);
        }
    }

    /** The banknote button showing the note of that nominal. */
    private static Node banknote(String nominal) throws Exception {
        Pane notes = node("#banknoteContainer");
        // Each child of the container is taken to be a Labeled whose ImageView graphic loads
        // /<nominal>.png; the first such child is returned.
        return call(() -> notes.getChildren().stream()
                .filter(b -> ((ImageView) ((Labeled) b).getGraphic()).getImage().getUrl().endsWith("/" + nominal + ".png"))
                .findFirst().orElseThrow());
    }

    /** A code scanned, then the receipt's new total. */
    private static void scan(String code, String total) throws Exception {
        Screen.scan(code);
        // Waiting for the new total ensures the scanned line is in the receipt before the next
        // step.
        node("#totalSumVal", total);
    }
}
