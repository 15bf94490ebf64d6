/*
 * Drives the side menu. On creation it highlights the entry matching the MainScrState passed in
 * the bundle, and each click posts the matching MainScrState on the bus for the main screen to
 * switch to. Logout calls userManager.logout() and then posts a plain logoutUserEvent.
 */
package ru.zalnera.cashregister.ui.controller.menu;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;

public class MenuFragController extends Controller {

    @FXML
    private HBox paymentContainer;
    @FXML
    private HBox refundContainer;
    @FXML
    private HBox shiftsContainer;
    @FXML
    private HBox egaisContainer;
    @FXML
    private HBox hardwareContainer;

    @FXML
    private HBox settingsContainer;
    @FXML
    private HBox aboutContainer;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // Without a MENU_STATE entry no item is highlighted; the cast expects the bundle value to
        // be a MainScrState.
        MainScrState state = (MainScrState) bundle.getSerializable("MENU_STATE");
        if (state == null) {
            return;
        }

        // SETTINGS_PIN_PAD has no case, so that state leaves every item unhighlighted.
        switch (state) {
            case PAYMENT:
                selectMenuItem(paymentContainer);
                break;
            case REFUND:
                selectMenuItem(refundContainer);
                break;
            case SHIFTS:
                selectMenuItem(shiftsContainer);
                break;
            case SETTINGS_EGAIS:
                selectMenuItem(egaisContainer);
                break;
            case SETTINGS_HARDWARE:
                selectMenuItem(hardwareContainer);
                break;
            case SETTINGS:
                selectMenuItem(settingsContainer);
                break;
            case ABOUT:
                selectMenuItem(aboutContainer);
                break;

        }
    }

    /**
     * Each menu HBox must hold the icon StackPane at index 0 and the Label at index 1, or the
     * casts below fail.
     */
    private void selectMenuItem(HBox item) {
        ObservableList<Node> menu = item.getChildren();
        StackPane icon = (StackPane) menu.get(0);
        Label label = (Label) menu.get(1);

        // Both styles use main-color, a looked-up color that the applied stylesheet has to define.
        icon.setStyle("-fx-background-color: main-color;");
        label.setStyle("-fx-text-fill: main-color;");
    }

    // PAYMENT
    public void paymentClick() {
        // Posts the enum value itself rather than a PlainEvent, unlike logout below.
        getBus().post(MainScrState.PAYMENT);
    }

    // REFUND
    public void refundClick() {
        getBus().post(MainScrState.REFUND);
    }

    // SHIFTS
    public void shiftClick() {
        getBus().post(MainScrState.SHIFTS);
    }

    // GENERAL SETTINGS
    public void settingsClick() {
        getBus().post(MainScrState.SETTINGS);
    }

    public void aboutClick() {
        getBus().post(MainScrState.ABOUT);
    }

    // EGAIS SETTINGS
    public void egaisClick() {
        getBus().post(MainScrState.SETTINGS_EGAIS);
    }

    // PIN PAD
    public void pinPadSettingsClick() {
        getBus().post(MainScrState.SETTINGS_PIN_PAD);
    }


    // Hardware SETTINGS
    public void hardwareClick() {
        getBus().post(MainScrState.SETTINGS_HARDWARE);
    }

    // LOGOUT
    public void logout() {
        userManager.logout();
        // Logout is announced only after userManager.logout() returns.
        getBus().postPlain("logoutUserEvent");

    }

}
