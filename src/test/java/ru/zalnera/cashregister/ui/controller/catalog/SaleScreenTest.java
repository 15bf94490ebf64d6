/*
 * Logs in once with Till.startLoggedIn, then runs four ordered tests from Order 0 on the same
 * receipt. Screen.scan sends barcodes the way a scanner does. Each step is checked against the
 * total label and against the receipt the program holds, which lines() reads as name and quantity.
 * onTheLine finds the plus, minus and remove buttons again on each call, because the receipt
 * redraws its lines.
 */
package ru.zalnera.cashregister.ui.controller.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import javafx.scene.Node;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.repo.local.model.check.CheckItem;
import ru.zalnera.cashregister.testutil.Till;

/**
 * The sale screen after login: the catalogue browsed and searched, barcodes scanned as a
 * keyboard-wedge scanner types them, and the receipt lines edited and cleared. Each test starts
 * with the receipt the one before left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaleScreenTest {

    @BeforeAll
    static void startLoggedIn() throws Exception {
        // Goes through registration with "Без кассы", the sync and anna's login before the first
        // test.
        Till.startLoggedIn();
    }

    @AfterAll
    static void stop() throws Exception {
        Till.stop();
    }

    @Test
    @Order(0)
    void scansRightAfterLoginAddTheirLinesAndNothingElse() throws Exception {
        // the Enter that ends each scan reaches the focused control as well
        scan("4600000000017");
        node("#nameLabel", "Хлеб белый");
        scan("4600000000024");
        node("#nameLabel", "Молоко 3,2%");
        // Bread costs 45 ₽, so this total of 130,41 ₽ leaves 85,41 ₽ for the milk.
        node("#totalSumVal", "130,41 ₽");
        // A translate of 0 shows that the Enter after each scan did not slide the sale screen
        // aside to payment.
        assertEquals(0.0, call(() -> find("#frontContainer").getTranslateX()));
        // The extra Enter must not have applied a cashier discount either.
        assertEquals(List.of(), call(() -> PaymentProcessorHolder.get().getCheck().getCashierDiscounts()));
        fire(node(".hyperlink", "Очистить"));
        fire(node(".button", "ДА"));
        // Cleared here so the next test starts from an empty receipt.
        node("#totalSumVal", "0 ₽");
    }

    @Test
    @Order(1)
    void browseInGridAndListSearchByNameAndByKeypadDigitsThenTheLineAndTotalShow() throws Exception {
        click(node(".catalog-tile", "Продукты"));
        click(node(".catalog-tile", "Молочные"));
        node(".catalog-tile", "Молоко 3,2%");
        // The "Назад" tile leads back from the subcategory to the category, where the bread is
        // listed.
        click(node(".catalog-tile", "Назад"));
        node(".catalog-tile", "Хлеб белый");

        Node viewSwitch = node("#changeViewContainer");
        // The right toggle switches the catalogue to list view, whose rows use the .catalog-row
        // class and show the item in #lblDescription.
        fire(near(viewSwitch, ".toggle-button-right"));
        click(node(".catalog-row", "Молочные"));
        node("#lblDescription", "Молоко 3,2%");
        click(node(".catalog-row", "Назад"));
        node(".catalog-row", "Молочные");
        // The left toggle brings back the grid for the steps below.
        fire(near(viewSwitch, ".toggle-button-left"));
        node(".catalog-tile", "Молочные");

        Node search = node("#searchView");
        type(search, "моло");
        node(".catalog-tile", "Молоко 3,2%");
        // Typing "моло" should match only the milk, so the test waits until the bread tile is
        // gone.
        waitFor(() -> find(".catalog-tile", "Хлеб белый") == null, "only the milk found");

        type(search, "");
        // Focusing the emptied search field brings up the on-screen keypad.
        call(() -> {
            search.requestFocus();
            return null;
        });
        node("#numpad");
        for (String digit : List.of("0", "0", "1", "7")) {
            fire(node(".numpad-button", digit));
        }
        // The keypad digits land in the search field as "0017", which finds the bread.
        node("#searchView", "0017");
        click(node(".catalog-tile", "Хлеб белый"));
        // Tapping a tile in the catalogue closes the keypad.
        waitFor(() -> find("#numpad") == null, "the keypad closed by the tap on the list");
        node("#nameLabel", "Хлеб белый");

        node("#totalSumVal", "45 ₽");
        // Quantities are shown without trailing zeros, so one bread reads "Хлеб белый 1".
        assertEquals(List.of("Хлеб белый 1"), lines());
    }

    @Test
    @Order(2)
    void aScannedKnownEanAddsToTheReceiptAndAnUnknownOneIsReportedNotFound() throws Exception {
        scan("4600000000017");
        // A second scan of the same EAN raises the existing line to 2 at a total of 90 ₽ instead
        // of adding a line.
        node("#totalSumVal", "90 ₽");
        assertEquals(List.of("Хлеб белый 2"), lines());

        scan("4600000000994");
        // A code that is not in the catalogue brings up the not-found dialog, which offers a
        // manual search.
        node(".label", "Товар со штрихкодом 4600000000994 не найден. Найти вручную");
        fire(node(".button", "ОТМЕНА"));
        waitFor(() -> find(".label", "Поиск по штрихкоду") == null, "the dialog closed");
        // Cancelling leaves the receipt as it was.
        assertEquals(List.of("Хлеб белый 2"), lines());
    }

    @Test
    @Order(3)
    void plusMinusAndRemoveOnALineThenClearTheReceipt() throws Exception {
        fire(onTheLine("Хлеб белый", "#plusBtn"));
        // 135 ₽ is 3 × 45 ₽ once plus has raised the quantity from 2 to 3.
        node("#totalSumVal", "135 ₽");
        assertEquals(List.of("Хлеб белый 3"), lines());

        fire(onTheLine("Хлеб белый", "#minusBtn"));
        node("#totalSumVal", "90 ₽");
        fire(onTheLine("Хлеб белый", "#minusBtn"));
        node("#totalSumVal", "45 ₽");
        assertEquals(List.of("Хлеб белый 1"), lines());

        fire(onTheLine("Хлеб белый", "#removeBtn"));
        node("#totalSumVal", "0 ₽");
        // Removing the line drops the total to 0 at once, but the line's node may linger, so this
        // waits for it to go.
        waitFor(() -> find("#nameLabel", "Хлеб белый") == null, "the line removed");
        assertEquals(List.of(), lines());

        // A single bread is scanned so that clearing is tested on a receipt that is not empty.
        scan("4600000000017");
        node("#nameLabel", "Хлеб белый");
        node("#totalSumVal", "45 ₽");
        fire(node(".hyperlink", "Очистить"));
        node(".label", "Вы уверены что хотите очистить чек?");
        fire(node(".button", "ДА"));
        node("#totalSumVal", "0 ₽");
        waitFor(() -> find("#nameLabel", "Хлеб белый") == null, "the receipt cleared");
        assertEquals(List.of(), lines());
    }

    /**
     * A button on the receipt line of that name; the receipt redraws its lines on each change.
     */
    private static Node onTheLine(String name, String button) throws Exception {
        // The button is looked up near the line's name label at call time, since the nodes of the
        // line are replaced whenever the receipt changes.
        return near(node("#nameLabel", name), button);
    }

    /**
     * The receipt as the program holds it: name and quantity of each line.
     */
    private static List<String> lines() throws Exception {
        // stripTrailingZeros turns 2.000 into 2, and toPlainString keeps 10 as "10" rather than
        // "1E+1".
        return call(() -> PaymentProcessorHolder.get().getCheck().getCheckItems().stream()
                .map((CheckItem item) -> item.getName() + " " + item.getQuantity().stripTrailingZeros().toPlainString())
                .collect(java.util.stream.Collectors.toList()));
    }
}
