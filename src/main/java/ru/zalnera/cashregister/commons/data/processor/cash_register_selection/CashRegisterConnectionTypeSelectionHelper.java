/*
 * Offers the user a choice between a Wi-Fi and a cable connection for a given register
 * configuration and routes that choice to the matching abstract callback. The two options are
 * delivered synchronously from the constructor, and no company INN is passed to the base.
 */
package ru.zalnera.cashregister.commons.data.processor.cash_register_selection;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.data.processor.cash_register_selection.model.ConnectionTypeItem;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

public abstract class CashRegisterConnectionTypeSelectionHelper extends BaseCashRegisterConnectionHelper {

    private static final Logger LOG = LoggerFactory.getLogger(CashRegisterConnectionTypeSelectionHelper.class);
    private final RegisterConfig registerConfig;

    public CashRegisterConnectionTypeSelectionHelper(RegisterConfig registerConfig) {
        super(null);
        this.registerConfig = registerConfig;
        loadData();
    }

    /**
     * Fixed list with Wi-Fi first and cable second, each carrying a Russian display label.
     */
    private void loadData() {
        onConnectionTypesLoaded(Arrays.asList(
                new ConnectionTypeItem(ConnectionType.WIFI, "По Wi-Fi"),
                new ConnectionTypeItem(ConnectionType.CABLE, "По проводу"))
        );
    }

    /**
     * A null argument throws NullPointerException in the switch; any other ConnectionType, such as
     * LOCALHOST, is only logged at debug level and gets no callback.
     */
    public void onConnectionTypeSelected(ConnectionType connectionType) {
        switch (connectionType) {
            case WIFI:
                onWifiTypeSelected(registerConfig);
                break;
            case CABLE:
                onCableTypeSelected(registerConfig);
                break;
            default:
                LOG.debug("unknown connection type");
        }
    }

    public abstract void onConnectionTypesLoaded(List<ConnectionTypeItem> connectionTypes);

    public abstract void onCableTypeSelected(RegisterConfig registerConfig);

    public abstract void onWifiTypeSelected(RegisterConfig registerConfig);
}
