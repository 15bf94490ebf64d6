/*
 * Drives the sale screen's entry views as a cashier would and checks both what the labels show and
 * what the receipt held by the payment processor contains. The till is started and logged in once
 * for the class, and the ordered tests share its receipt: the first leaves 780 ₽ and the second
 * adds tea for 979 ₽. numpad climbs from a field to the nearest numpad to press keys, and lines
 * reads the receipt on the FX thread through Screen.call.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.scan;
import static ru.zalnera.cashregister.testutil.Screen.type;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterItemType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CashRegisterSettlementsType;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.commons.utils.AmountUtils;
import ru.zalnera.cashregister.testutil.Screen;
import ru.zalnera.cashregister.testutil.Till;

/**
 * Quantity, weight and price entry on the sale screen and the SKU choice and line properties,
 * as the cashier does them with the "Без кассы" register. The second test
 * starts with the receipt the first one left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EntryTest {

    /**
     * Runs once for the class, so both ordered tests work on one till and one receipt.
     */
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
    void weightAndQuantityOnTheNumpadFreePriceFreeAmountAndAWeightBarcode() throws Exception {
        // a weighed item: its weight on the numpad
        click(node(".catalog-tile", "Продукты"));
        click(node(".catalog-tile", "Яблоки"));
        node("#titleView", "Яблоки");
        node("#tfSymbol", "кг");
        // At 120 ₽ a kilogram, the 0,5 typed here makes the 60 ₽ total.
        numpad("#tfQuantity", "0", ",", "5");
        node("#tfQuantity", "0,5");
        fire(node(".button", "Добавить в чек"));
        Node apples = node("#nameLabel", "Яблоки");
        node("#totalSumVal", "60 ₽");

        // the line's quantity edited on the numpad
        fire(near(apples, "#plusBtn"));
        node("#tfQuantity", "0,5");
        numpad("#tfQuantity", "1", ",", "5");
        fire(node(".button", "Добавить в чек"));
        node("#totalSumVal", "180 ₽");
        assertEquals(List.of("Яблоки 1.5 120"), lines());

        // a free price, not under the item's own price, then its quantity
        click(node(".catalog-tile", "Назад"));
        click(node(".catalog-tile", "Услуги"));
        click(node(".catalog-tile", "Доставка"));
        node("#titleView", "Доставка");
        // 200 is under the item's 250 ₽ minimum, so adding is refused with a message that OK
        // dismisses.
        numpad("#tfPrice", "2", "0", "0");
        node("#tfPrice", "200");
        fire(node(".button", "Добавить в чек"));
        node("#lblBody", "Минимальная цена - 250 ₽");
        fire(node(".button", "OK"));
        // Three Стереть presses clear the 200 before 300 is typed; once one unit is added, 180 +
        // 300 = 480 ₽.
        numpad("#tfPrice", "Стереть", "Стереть", "Стереть", "3", "0", "0");
        fire(node(".button", "Добавить в чек"));
        node("#tfSymbol", "шт");
        numpad("#tfQuantity", "1");
        fire(node(".button", "Добавить в чек"));
        node("#nameLabel", "Доставка");
        node("#totalSumVal", "480 ₽");

        // a free amount in the catalogue's manual mode
        click(near(node("#changeTypeContainer"), ".toggle-button-right"));
        node("#manualInputTitle");
        // Manual mode shows 150 as 150,00 and adds a line under a generic name; 480 + 150 = 630 ₽.
        numpad("#tfEntryCash", "1", "5", "0");
        node("#tfEntryCash", "150,00");
        fire(node(".button", "Добавить в чек"));
        node("#nameLabel", "Товар по свободной цене");
        node("#totalSumVal", "630 ₽");
        click(near(node("#changeTypeContainer"), ".toggle-button-left"));
        // find returns null once the manual field has left the scene, so the scan comes only after
        // the catalogue is back.
        waitFor(() -> find("#tfEntryCash") == null, "the catalogue back");

        // a weight barcode: prefix 21, item code 30001, 1,250 kg
        scan("2130001012509");
        // 1,250 kg at 120 ₽ is 150 ₽, so 630 + 150 = 780 ₽, and the weight joins the apples line:
        // 1.5 + 1.25 = 2.75.
        node("#totalSumVal", "780 ₽");
        // The expected order puts the line added or changed last first.
        assertEquals(List.of("Яблоки 2.75 120", "Товар по свободной цене 1 150", "Доставка 1 300"), lines());
    }

    @Test
    @Order(2)
    void aSkuChosenByItsAttributeThenTheLinesItemTypeSettlementTypeAndAttributeChanged() throws Exception {
        type(node("#searchView"), "чай");
        click(node(".catalog-tile", "Чай листовой"));
        node("#itemName", "Чай листовой");
        Node addToCheck = node("#btAddToCheck");
        // Adding stays disabled until a value of the item's attribute is chosen.
        assertTrue(addToCheck.isDisabled());
        click(node(".settings-text-field", "Зелёный"));
        fire(addToCheck);
        Node tea = node("#nameLabel", "Чай листовой, Сорт Зелёный");
        // The tea's price follows from the totals: 979 − 780 = 199 ₽.
        node("#totalSumVal", "979 ₽");

        fire(near(tea, "#editBtn"));
        node("#itemName", "Чай листовой");
        node("#lblPaymentType", "Полный расчет");
        // Each property row opens a choice whose title takes #itemName; the row shows the new
        // value once the choice closes.
        click(node("#lblGoodsType", "Товар"));
        node("#itemName", "Предмет продажи");
        click(node(".list-item", "Услуга"));
        node("#lblGoodsType", "Услуга");

        click(node("#lblPaymentType"));
        node("#itemName", "Тип платежа");
        click(node(".list-item", "Предоплата 100%"));
        node("#lblPaymentType", "Предоплата 100%");

        click(node(".list-item", "Сорт"));
        node("#itemName", "Сорт");
        click(node(".list-item", "Чёрный"));
        // the choice's own rows have a #lblValue too: the line's row is read once the choice closes
        waitFor(() -> find("#itemName", "Сорт") == null, "the choice of Сорт closed");
        node("#lblValue", "Чёрный");
        fire(near(node("#lblGoodsType"), ".close-button"));
        waitFor(() -> find("#lblGoodsType") == null, "the line's properties closed");
        node("#nameLabel", "Чай листовой, Сорт Чёрный");
        // With item type, settlement type and variety changed, the total stays at 979 ₽.
        node("#totalSumVal", "979 ₽");

        // Index 0 is the tea, the line added last.
        CheckItem line = call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().get(0));
        assertEquals("5a000000-0000-4000-8000-000000000302", line.getSku().getId());
        assertEquals(CashRegisterItemType.SERVICE, line.getItemType());
        assertEquals(CashRegisterSettlementsType.PREPAY_100_PERC, line.getSettlementsType());
    }

    /**
     * Keys on the numpad of the entry view that shows the field, at a cashier's pace (a scanner's
     * keystrokes come faster).
     */
    private static void numpad(String field, String... keys) throws Exception {
        Node shown = node(field);
        for (String key : keys) {
            click(call(() -> {
                // Each ancestor's subtree is searched in turn, so the numpad nearest the field
                // wins over others on the scene; reaching the root without a match fails the test.
                for (Node p = shown; p != null; p = p.getParent()) {
                    for (Node button : p.lookupAll(".numpad-button")) {
                        if (key.equals(Screen.text(button))) {
                            return button;
                        }
                    }
                }
                throw new AssertionError("no numpad key " + key + " near " + field);
            }));
            Thread.sleep(150);
        }
    }


    /** The receipt as the program holds it: name, quantity and price of each line. */
    private static List<String> lines() throws Exception {
        // Each line reads, for example, "Яблоки 1.5 120": stripTrailingZeros turns 1.500 into 1.5
        // and a whole quantity into 1.
        return call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().stream()
                .map((CheckItem item) -> item.getName() + " " + item.getQuantity().stripTrailingZeros().toPlainString()
                        + " " + AmountUtils.format(item.getPrice(), false))
                .collect(Collectors.toList()));
    }
}
