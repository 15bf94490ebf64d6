/*
 * Loads the saved EGAIS/UTM settings into six text fields when the screen is created. Each time a
 * "checkConnection" bus event arrives, it validates the host, writes the fields back to
 * preferences through saveSettings, and posts a Utm built from the same fields as
 * "checkConnectionValues". Host and port are stored separately but shown as one URL, so onCreate
 * formats them and saveSettings parses them back with java.net.URL.
 */
package ru.zalnera.cashregister.ui.controller.settings;

import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;

import javafx.fxml.FXML;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.egais.EgaisSettings;
import ru.zalnera.cashregister.commons.egais.model.Utm;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PlainValueEvent;
import ru.zalnera.cashregister.ui.widget.controls.textFields.SettingsTextField;
import ru.zalnera.cashregister.ui.widget.validators.HostValidator;
import ru.zalnera.cashregister.ui.widget.validators.IsNotBlankValidator;

public class EgaisSettingsController extends Controller {
    private static final Logger LOG = LoggerFactory.getLogger(EgaisSettingsController.class);

    @FXML
    private SettingsTextField tfHost;

    @FXML
    private SettingsTextField tfName;

    @FXML
    private SettingsTextField tfInn;

    @FXML
    private SettingsTextField tfKpp;

    @FXML
    private SettingsTextField tfAddress;

    @FXML
    private SettingsTextField tfFsrarId;

    private PreferencesHelper prefsHelper;

    public EgaisSettingsController() {
        prefsHelper = PreferencesHelperProvider.get();
    }

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        tfHost.setValidators(new IsNotBlankValidator(), new HostValidator());
        EgaisSettings savedSettings = prefsHelper.getEgaisSettings();
        // A missing host, either null or the literal text "null", leaves the field empty instead
        // of showing a URL built from it.
        if (savedSettings.utmHost != null && !"null".equals(savedSettings.utmHost)) {
            tfHost.setText(String.format("http://%s:%s", savedSettings.utmHost, savedSettings.utmPort));
        }
        tfName.setText(savedSettings.utmOrganizationName);
        tfInn.setText(savedSettings.utmInn);
        tfKpp.setText(savedSettings.utmKpp);
        tfAddress.setText(savedSettings.utmOrganizationAddress);
        tfFsrarId.setText(savedSettings.utmFsrarId);

        // The handler runs on RxJava's io scheduler, and the && short-circuit matters: settings
        // are saved only after host validation passes, and the Utm is posted only when saving did
        // not fail on the URL.
        watch(getBus().toPlainObservable("checkConnection")
                .observeOn(Schedulers.io())
                .subscribe(e -> {
                    if (tfHost.validate() && saveSettings()) {
                        Utm utm = new Utm();
                        utm.setId(1);
                        // The full host text is sent minus one trailing slash, so text ending in
                        // ":8080/" is sent ending in ":8080"; the id is always 1 and the usage
                        // always FULLY.
                        utm.setHostAddress(StringUtils.removeEnd(tfHost.getText(), "/"));
                        utm.setInn(tfInn.getText());
                        utm.setKpp(tfKpp.getText());
                        utm.setName(tfName.getText());
                        utm.setAddress(tfAddress.getText());
                        utm.setUsage(Utm.Usage.FULLY);
                        getBus().post(new PlainValueEvent<>("checkConnectionValues", utm));
                    }
                }));
    }

    public double getScrollItemHeight() {
        return tfHost.getHeight();
    }

    /**
     * Returns true both when the host field is empty, in which case nothing is written, and after
     * a successful save; it returns false only when the host text is not a parsable URL.
     */
    private boolean saveSettings() {

        String raw = tfHost.getText();
        if (raw == null || raw.isEmpty()) {
            return true;
        }

        String utmInn = tfInn.getText();
        String utmKpp = tfKpp.getText();
        String utmOrgName = tfName.getText();
        String utmOrgAddress = tfAddress.getText();
        String frarId = tfFsrarId.getText();

        try {
            // For host text with host utm and port 8080, getHost gives utm and getPort gives 8080;
            // text with no scheme throws MalformedURLException.
            URL hostUrl = new URL(tfHost.getText());
            String host = hostUrl.getHost();
            // getPort returns -1 when the URL has no explicit port, so the protocol's default
            // port is stored instead.
            int port = hostUrl.getPort() != -1 ? hostUrl.getPort() : hostUrl.getDefaultPort();
            EgaisSettings settings = new EgaisSettings(
                    host,
                    port,
                    utmOrgName,
                    utmInn,
                    utmKpp,
                    utmOrgAddress,
                    frarId
            );
            prefsHelper.setEgaisSettings(settings);
        } catch (MalformedURLException e) {
            LOG.error("Can't parse URL", e);
            return false;
        }

        return true;
    }
}
