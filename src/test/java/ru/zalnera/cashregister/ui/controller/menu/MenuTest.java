/*
 * Opens the main menu from the sale screen and checks that only the sale entry is marked in the
 * arc's colour. It then closes the menu through that entry, opens it again and logs out. Where the
 * program ends up is checked through the activity manager's current activity and the user cache as
 * well as through nodes.
 */
package ru.zalnera.cashregister.ui.controller.menu;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static ru.zalnera.cashregister.testutil.Screen.call;
import static ru.zalnera.cashregister.testutil.Screen.click;
import static ru.zalnera.cashregister.testutil.Screen.find;
import static ru.zalnera.cashregister.testutil.Screen.fire;
import static ru.zalnera.cashregister.testutil.Screen.near;
import static ru.zalnera.cashregister.testutil.Screen.node;
import static ru.zalnera.cashregister.testutil.Screen.waitFor;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.shape.Shape;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.domain.repo.local.cache.UserManager;
import ru.zalnera.cashregister.testutil.Till;
import ru.zalnera.cashregister.ui.activity.LoginActivity;
import ru.zalnera.cashregister.ui.activity.PaymentActivity;
import ru.zalnera.cashregister.ui.base.ActivityManager;

/**
 * The main menu as the cashier uses it from the sale screen: the arc button opens it with the sale
 * entry marked, "Продажа" closes it back to the sale screen, "Выход" logs out to the login screen.
 */
class MenuTest {

    @BeforeAll
    static void startTheProgram() throws Exception {
        Till.startLoggedIn();
    }

    @AfterAll
    static void stopTheProgram() throws Exception {
        Till.stop();
    }

    @Test
    void menuOpensSaleClosesItAndExitLogsOut() throws Exception {
        fire(node("#menuBtn"));
        Node sale = node(".menu-item", "Продажа");
        Label saleLabel = near(sale, ".label");
        Label refundLabel = near(node(".menu-item", "Возврат"), ".label");
        Shape arc = near(node("#backBtn"), ".arc-back");
        // The mark is the label's text fill equal to the back arc's fill. Checking that the refund
        // entry differs makes a colour shared by every entry fail the test.
        waitFor(() -> saleLabel.getTextFill().equals(arc.getFill()), "the sale entry in the theme colour");
        assertNotEquals(arc.getFill(), call(refundLabel::getTextFill));

        // Choosing the entry for the current screen closes the menu: the back button leaves the
        // scene and the sale activity stays current.
        click(sale);
        waitFor(() -> find("#backBtn") == null, "the menu closed");
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof PaymentActivity, "the sale screen");

        fire(node("#menuBtn"));
        click(node(".menu-item", "Выход"));
        waitFor(() -> ActivityManager.INSTANCE.getCurrent() instanceof LoginActivity, "the login screen");
        // The login screen shows its spinner, and logging out leaves no active user in the cache.
        node("#loginSpinner");
        assertNull(UserManager.INSTANCE.getActiveUser());
    }
}
