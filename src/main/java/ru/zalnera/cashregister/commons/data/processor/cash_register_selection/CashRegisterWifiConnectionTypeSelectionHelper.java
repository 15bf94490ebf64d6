/*
 * Offers two Wi-Fi options, entering the register's IP address or setting up the network
 * connection, and routes the choice to an abstract callback along with the stored configuration.
 * The options are delivered synchronously from the constructor, and no company INN is passed to
 * the base.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.WifiConnectionType;
import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.WifiConnectionTypeItem;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ElvesCashRegister;

public abstract class CashRegisterWifiConnectionTypeSelectionHelper extends BaseCashRegisterConnectionHelper {

    private static final Logger LOG = LoggerFactory.getLogger(CashRegisterWifiConnectionTypeSelectionHelper.class);
    private final RegisterConfig registerConfig;

    public CashRegisterWifiConnectionTypeSelectionHelper(RegisterConfig registerConfig) {
        super(null);
        this.registerConfig = registerConfig;
        loadData();
    }

    private void loadData() {
        // IP is listed first and MANUAL second, each with a Russian display label.
        onConnectionTypesLoaded(Arrays.asList(
                new WifiConnectionTypeItem(WifiConnectionType.IP, "Указать IP-адрес кассы"),
                new WifiConnectionTypeItem(WifiConnectionType.MANUAL, "Настроить сетевое подключение к кассе"))
        );
    }

    public void onConnectionTypeSelected(WifiConnectionType connectionType) {
        // A null argument throws NullPointerException; any value besides MANUAL and IP is only
        // logged at debug level.
        switch (connectionType) {
            case MANUAL:
                // The manual choice splits by configuration: only a config equal to
                // ElvesCashRegister.CASH_REGISTER_CONFIG goes to onEsptouchSelected, and every
                // other one goes to onWifiManualSelected.
                if (ElvesCashRegister.CASH_REGISTER_CONFIG.equals(registerConfig)) {
                    onEsptouchSelected(registerConfig);
                } else {
                    onWifiManualSelected(registerConfig);
                }
                break;
            case IP:
                onIpTypeSelected(registerConfig);
                break;
            default:
                LOG.debug("unknown connection type");
        }
    }

    public abstract void onConnectionTypesLoaded(List<WifiConnectionTypeItem> wifiConnectionTypeItems);

    public abstract void onIpTypeSelected(RegisterConfig registerConfig);

    public abstract void onWifiManualSelected(RegisterConfig registerConfig);

    public abstract void onEsptouchSelected(RegisterConfig registerConfig);
}
