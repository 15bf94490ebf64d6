/*
 * Lets a tester choose which server stand the app talks to, using four radio buttons. A
 * toggle-group listener maps the chosen button to a StandEndpoints value, stores it in debug
 * preferences and rebuilds the API network configuration from it. After the group is wired, the
 * stored choice is selected. That selection fires the listener once, so the saved endpoints are
 * applied again when the screen opens.
 */
package ru.zalnera.cashregister.ui.controller.testers_menu;

import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.EndpointsHolder;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.StandEndpoints;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.TempEndpointsHolder;
import ru.zalnera.cashregister.domain.repo.local.DebugPreferences;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;

public class TestersMenuController extends Controller {

    @FXML
    private RadioButton envProd;
    @FXML
    private RadioButton envPreprod;
    @FXML
    private RadioButton envRelease;
    @FXML
    private RadioButton envDev;

    @Override
    public void onCreate(@NotNull Bundle args) {
        super.onCreate(args);
        ToggleGroup group = new ToggleGroup();
        group.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            // Stays null when the selection is cleared (newToggle is null), and then nothing is
            // saved or refreshed.
            StandEndpoints endpoints = null;
            if (newToggle == envProd) {
                endpoints = StandEndpoints.PROD;
            } else if (newToggle == envPreprod) {
                endpoints = StandEndpoints.PRE_PROD;
            } else if (newToggle == envRelease) {
                endpoints = StandEndpoints.RELEASE;
            } else if (newToggle == envDev) {
                endpoints = StandEndpoints.DEV;
            }

            if (endpoints != null) {
                DebugPreferences.INSTANCE.setDebugEndpoints(endpoints);
                // The API layer is reconfigured at once from a holder built on this stand's
                // endpoints, without waiting for any other reload.
                EndpointsHolder tempHolder = new TempEndpointsHolder(endpoints.toEndpoints());
                ApiHelper.INSTANCE.refreshNetworkConfig(tempHolder);
            }
        });

        // Buttons join the group only after the listener is attached, so the selection made below
        // reaches the listener.
        envProd.setToggleGroup(group);
        envPreprod.setToggleGroup(group);
        envRelease.setToggleGroup(group);
        envDev.setToggleGroup(group);

        StandEndpoints debugEndpoints = DebugPreferences.INSTANCE.getDebugEndpoints();
        // A switch on a null enum throws NullPointerException, so getDebugEndpoints must return a
        // value. A constant not listed here would leave no button selected.
        switch (debugEndpoints) {
            case PROD:
                envProd.setSelected(true);
                break;
            case PRE_PROD:
                envPreprod.setSelected(true);
                break;
            case RELEASE:
                envRelease.setSelected(true);
                break;
            case DEV:
                envDev.setSelected(true);
                break;
        }
    }
}
