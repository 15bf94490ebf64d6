/*
 * Serial-cable connector: enableDevice sets the driver up for a COM port built from the model's
 * port number, opens it, and copies the driver's Model setting back into the shared model. The
 * base class calls enableDevice on every port and baud-rate probe and again on the final connect,
 * so the driver is reconfigured and reopened each time.
 */
package ru.zalnera.cashregister.commons.kkt.atol.connector;

import org.jetbrains.annotations.NotNull;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.IFptr;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

public class AtolCashRegisterCableConnector extends AtolCashRegisterConnector {
    public AtolCashRegisterCableConnector(final CashRegisterModel cashRegisterModel, final IFptr fptr) throws CashRegisterException {
        super(cashRegisterModel, fptr);
        // Replaces the logger set by the base field initializer, so this instance logs under this
        // class.
        LOG = LoggerFactory.getLogger(AtolCashRegisterCableConnector.class);
    }

    @Override
    protected void enableDevice(@NotNull final CashRegisterModel model) throws CashRegisterException {
        LOG.debug("connect register: start - {}", model);
        getFptr().setSingleSetting("Model", String.valueOf(model.getId()));
        getFptr().setSingleSetting("Port", String.valueOf(0));
        // The model's port number becomes a device name, e.g. port 3 gives "COM3".
        getFptr().setSingleSetting("ComFile", "COM" + model.getPort());
        getFptr().setSingleSetting("BaudRate", String.valueOf(115200));
        getFptr().setSingleSetting("OfdChannel", String.valueOf(2));
        getFptr().setSingleSetting("GrpcServerPort", "4041");
        getFptr().applySingleSettings();
        // A nonzero result from open goes to checkError, which throws if the driver holds an error
        // code; the base probe loop counts that exception as a failed attempt.
        if (getFptr().open() != 0) {
            checkError();
        }
        // A non-numeric Model setting raises NumberFormatException, which the base class's
        // CashRegisterException handlers do not catch.
        cashRegisterModel.setId(Integer.parseInt(getFptr().getSingleSetting("Model")));
        LOG.debug("connect register: successfully - {}", model);
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.CABLE;
    }
}
