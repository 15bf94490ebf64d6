/*
 * Drives one started till through three ordered tests on the sale screen's side forms: discounts,
 * deferring the receipt, and the buyer's data. The tests share the program and its current
 * receipt, so the order matters. The second test defers the bread-and-milk receipt that the first
 * built and discounted, and the third adds the buyer to that same receipt and then scans a second
 * unit onto its first line. Each side form slides the front pane to -600 when it opens and back to
 * 0 when it closes, and settled waits for that before the next tap.
 */
package ru.zalnera.cashregister.ui.controller.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.keys;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.scan;
import static ru.zalnera.cashregister.testutil.Screen.text;
import static ru.zalnera.cashregister.testutil.Screen.type;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.kkt.model.PrintedSettings;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;

/**
 * What the cashier does to a receipt besides adding lines, with the "Без кассы" register: the
 * discounts, deferring the receipt and bringing it back and the buyer's data for the e-receipt. Each test starts where the one before left the sale screen.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReceiptOptionsTest {

    @BeforeAll
    static void startTheProgram() throws Exception {
        Till.startLoggedIn();
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        Till.stop();
    }

    @Test
    @Order(1)
    void automaticDiscountAndEachKindOfCashierDiscount() throws Exception {
        // Tiles are found under #root by their text, and each added item is awaited in #nameLabel
        // before the next tap.
        click(node("#root", "Продукты"));
        click(node("#root", "Хлеб белый"));
        node("#nameLabel", "Хлеб белый");
        click(node("#root", "Молочные"));
        click(node("#root", "Молоко 3,2%"));
        node("#nameLabel", "Молоко 3,2%");
        // Taken once and read again later, because the label keeps showing the running total as
        // the receipt changes.
        Label total = checkTotal();
        // 45,00 + 89,90, less the automatic 5% on milk (4,49)
        waitFor(() -> rub(13041).equals(text(total)), "the total with the milk discount");

        // Before any cashier discount, the discounts form shows the gross 134,90 and the automatic
        // 4,49.
        fire(node(".link", "Скидки"));
        settled(-600);
        node("#totalSum", rub(13490));
        node("#discountSum", rub(449));

        // 10% as configured: 4,50 + 8,99
        fire(node("#toggleButton", "Скидка постоянного покупателя 10%"));
        // The discount total includes the automatic 4,49: 4,49 + 4,50 + 8,99 = 17,98.
        node("#discountSum", rub(1798));
        // 5% chosen by the cashier: 2,25 + 4,49
        type(node("#percentInput"), "5");
        // The cashier's 5% stacks on the 10% rather than replacing it: 17,98 + 2,25 + 4,49 =
        // 24,72.
        node("#discountSum", rub(2472));
        // 10 roubles over the whole receipt
        type(node("#amountInput"), "10");
        fire(node("#applyToAllButton"));
        // 24,72 + 10,00 = 34,72, while the gross stays 134,90.
        node("#discountSum", rub(3472));
        node("#totalSum", rub(13490));
        // The receipt total is the gross less every discount: 134,90 − 34,72 = 100,18.
        assertEquals(rub(10018), call(() -> text(total)));
        Check check = call(() -> PaymentProcessorHolder.get().getCheck());
        // The three cashier discounts are the 10%, the 5% and the 10 roubles; the automatic
        // discount is not among them but is counted in the 3472.
        assertEquals(3, check.getCashierDiscounts().size());
        assertEquals(3472, check.getDiscountTotalSum());

        // Closing the form keeps the discounts: the pane returns to 0, the form's discount line
        // goes, and the total stays 100,18.
        fire(node(".button", "Готово"));
        settled(0);
        assertNull(call(() -> find("#discountSum")));
        assertEquals(rub(10018), call(() -> text(total)));
    }

    @Test
    @Order(2)
    void deferTheReceiptAndBringItBack() throws Exception {
        Label checkTotal = checkTotal();
        // Read before deferring so that both the parked copy and the restored receipt can be
        // compared with it.
        String total = call(() -> text(checkTotal));

        fire(node(".link", "Отложить"));
        settled(-600);
        // The same button parks the receipt and, once it is parked, brings it back.
        Node putAside = node("#putAsideBtn", "ОТЛОЖИТЬ");
        fire(putAside);
        node("#type1PayName", "В ЧЕК");
        node("#positionCount", "Количество позиций в чеке: 2");
        // The pending form has its own #totalSumVal, so near picks the one beside this button
        // rather than the receipt pane's.
        Label parkedTotal = near(putAside, "#totalSumVal");
        assertEquals(total, call(() -> text(parkedTotal)));
        waitFor(() -> rub(0).equals(text(checkTotal)), "an empty receipt");
        // Deferring empties the current receipt in the model, not only on screen.
        assertTrue(call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().isEmpty()));

        // A second press restores the receipt: the form closes, both lines and the total return,
        // and nothing is left pending.
        fire(putAside);
        settled(0);
        assertNull(call(() -> find("#putAsideBtn")));
        waitFor(() -> total.equals(text(checkTotal)), "the receipt back");
        assertEquals(2, (int) call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().size()));
        assertNull(call(() -> PaymentProcessorHolder.get().getPendingCheck()));
    }

    @Test
    @Order(3)
    void buyerDataWithTheClientFoundInTheBackOffice() throws Exception {
        // The paper-receipt switch is offered when the settings leave printing to the cashier
        PreferencesHelperProvider.get().savePrintedSettings(PrintedSettings.CASHIER_CHOICE);
        // Printing is switched on first so that turning the switch off later shows as false in the
        // preferences.
        PreferencesHelperProvider.get().savePrinted(true);

        fire(node(".link", "Покупатель"));
        settled(-600);
        Node save = node("#saveButtonId");
        TextField email = node("#edittext");
        TextField name = node("#customerNameId");
        TextField inn = node("#customerInnId");

        // typed on the keyboard, which the sale screen also reads for scans
        click(email);
        keys("buyer@example");
        // An address without a domain part leaves Save disabled.
        waitFor(save::isDisabled, "a malformed e-mail refused");
        keys(".com");
        waitFor(() -> !save.isDisabled(), "the e-mail accepted");
        type(name, "ООО Ромашка");
        // Letters are refused: after typing 77a the field is empty.
        type(inn, "77a");
        assertEquals("", call(() -> text(inn)));
        // Ten digits pass the field, but this number is refused as an INN, which disables Save and
        // shows the warning.
        type(inn, "7701234561");
        waitFor(save::isDisabled, "a wrong INN refused");
        Label invalidInn = node("#lblInvalidInn", "Неверный ИНН");
        waitFor(invalidInn::isVisible, "the INN warning");

        // The client search filters the back office's clients regardless of case: сидоров matches
        // ИП Сидоров Иван and drops ООО Василёк.
        fire(node(".button", "Найти клиента"));
        type(node("#searchQuery"), "сидоров");
        Label found = node("#lblName", "ИП Сидоров Иван");
        waitFor(() -> find("#lblName", "ООО Василёк") == null, "the other clients filtered out");
        // The click goes to the label's parent, the row itself, which picks the client.
        click(call(found::getParent));
        waitFor(() -> find("#searchQuery") == null, "the search closed");
        // Picking the client overwrites the name, the 12-digit INN and the e-mail, and hides the
        // INN warning.
        assertEquals("ИП Сидоров Иван", call(() -> text(name)));
        assertEquals("771234567859", call(() -> text(inn)));
        assertEquals("sidorov@example.com", call(() -> text(email)));
        waitFor(() -> !invalidInn.isVisible(), "the INN accepted");

        // The switch writes the preference at once, so printing is already false before Save.
        fire(node("#printedPaperReceipt"));
        assertFalse(PreferencesHelperProvider.get().getPrint());
        fire(save);
        settled(0);
        assertNull(call(() -> find("#saveButtonId")));
        Check check = call(() -> PaymentProcessorHolder.get().getCheck());
        assertEquals("sidorov@example.com", check.getClientEmailAddress());
        assertEquals("ИП Сидоров Иван", check.getCustomerName());
        assertEquals("771234567859", check.getCustomerInn());

        // A phone instead of the e-mail
        fire(node(".link", "Покупатель"));
        settled(-600);
        // In phone mode the field formats ten digits into the +7 mask, the receipt stores them
        // with a leading 7, and the e-mail becomes an empty string.
        fire(node("#sendViaPhone"));
        TextField phone = node("#phoneinputid");
        call(() -> {
            // replaceText puts the digits in as one edit through the field, not key by key.
            phone.replaceText(0, 0, "9001234567");
            return null;
        });
        assertEquals("+7 (900) 123-45-67", call(() -> text(phone)));
        fire(node("#saveButtonId"));
        settled(0);
        assertNull(call(() -> find("#saveButtonId")));
        check = call(() -> PaymentProcessorHolder.get().getCheck());
        assertEquals("79001234567", check.getClientPhoneNumber());
        assertEquals("", check.getClientEmailAddress());

        // the form closed, a scan adds its line; what was typed in it was never taken for one
        scan("4600000000017");
        // The scan raises the first line's quantity from 1 to 2, which shows it reached the sale
        // screen.
        waitFor(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().get(0).getQuantity().intValue() == 2,
                "the scanned line");
        assertTrue(call(() -> Screen.scene.getRoot().lookupAll(".label").stream()
                .noneMatch(label -> "Поиск по штрихкоду".equals(text(label)))));
    }

    /** Waits for the front pane to end its slide: the screen drops taps while it moves. */
    private static void settled(double translateX) throws Exception {
        Node front = node("#frontContainer");
        // Compared exactly, so the wait ends only at that offset: -600 with a form open, 0 with
        // none.
        waitFor(() -> front.getTranslateX() == translateX, "the screen to settle");
    }

    private static String rub(long kopecks) {
        // Uses the program's own formatter, so expected strings match the screen whatever its
        // rouble format.
        return AmountUtils.format(kopecks);
    }

    /** The total on the receipt pane (the pending-receipt form shows one of its own). */
    private static Label checkTotal() throws Exception {
        // The Скидки link sits on the receipt pane, so the total nearest to it is that pane's.
        return near(node(".link", "Скидки"), "#totalSumVal");
    }
}
