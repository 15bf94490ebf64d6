/*
 * Network connector: connect skips the port and baud-rate search and runs innerConnect directly.
 * enableDevice points the driver at the model's IP address on IP port 5555, opens the device, then
 * writes that IP port and the driver's model id back into the shared model. After connecting, the
 * model's port field holds the IP port, not a serial port number.
 */
package ru.zalnera.cashregister.commons.kkt.atol.connector;

import org.jetbrains.annotations.NotNull;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.IFptr;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

public class AtolCashRegisterWiFiConnector extends AtolCashRegisterConnector {
    public AtolCashRegisterWiFiConnector(final CashRegisterModel cashRegisterModel, final IFptr fptr) throws CashRegisterException {
        super(cashRegisterModel, fptr);
        // Replaces the logger set by the base field initializer, so this instance logs under this
        // class.
        LOG = LoggerFactory.getLogger(AtolCashRegisterWiFiConnector.class);
    }

    @Override
    public CashRegisterModel connect() {
        // No search here, because the base search would overwrite the model's port with serial
        // port numbers.
        innerConnect(cashRegisterModel);
        return cashRegisterModel;
    }

    @Override
    void enableDevice(@NotNull final CashRegisterModel model) throws CashRegisterException {
        LOG.debug("connect register: start - " + model);
        getFptr().setSingleSetting("Port", String.valueOf(2));
        getFptr().setSingleSetting("Model", String.valueOf(model.getId()));
        getFptr().setSingleSetting("IPAddress", model.getIp());
        getFptr().setSingleSetting("IPPort", "5555");
        getFptr().setSingleSetting("BaudRate", String.valueOf(115200));
        getFptr().setSingleSetting("OfdChannel", String.valueOf(2));
        getFptr().applySingleSettings();
        if (getFptr().open() != 0) {
            // Throws when the driver reports an error code after a nonzero open result.
            checkError();
        }
        // Parses the IP port setting back as text, e.g. "5555" becomes 5555, and stores it as the
        // model's port.
        cashRegisterModel.setPort(Integer.parseInt(getFptr().getSingleSetting("IPPort")));
        cashRegisterModel.setId(Integer.parseInt(getFptr().getSingleSetting("Model")));
        LOG.debug("connect register: successfully - " + model);
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.WIFI;
    }
}
