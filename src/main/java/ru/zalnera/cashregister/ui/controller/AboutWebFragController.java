/*
 * Each time the screen is shown, it embeds a new WebView that loads a remote contacts page.
 * Clicking close posts a plain string event on the bus.
 */
package ru.zalnera.cashregister.ui.controller;

import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import ru.zalnera.cashregister.ui.base.Controller;

/**
 * Просмотр HTML о программе
 */
public class AboutWebFragController extends Controller {

    @FXML
    private StackPane webContainer;

    public static final String EVENT_ACTIVATION_HIDE_HELP = "eventActivationHideHelp";

    @Override
    public void onShow() {
        super.onShow();
        WebView webView = new WebView();
        WebEngine engine = webView.getEngine();
        engine.load("https://cashier-vendor.example/about/contacts.html");
        webContainer.getChildren().add(webView);
    }

    /**
     * Hiding is left to whichever bus subscriber listens for this string constant.
     */
    public void onCloseClick() {
        getBus().postPlain(EVENT_ACTIVATION_HIDE_HELP);
    }
}
