/*
 * Builds a CashRegister for an ATOL device from a configuration model. It picks a Wi-Fi or cable
 * connector around the shared driver wrapper, opens the connection, then chooses the register
 * class from the fiscal data format version the connected device reports. Construction fails with
 * an AtolCashRegisterException when the device cannot be reached or reports a version outside the
 * four handled ones.
 */
package ru.zalnera.cashregister.domain.kkt.atol;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.AtolCashRegisterFactoryInterface;
import ru.zalnera.cashregister.commons.kkt.atol.IFptr;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterCableConnector;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterConnector;
import ru.zalnera.cashregister.commons.kkt.atol.connector.AtolCashRegisterWiFiConnector;
import ru.zalnera.cashregister.commons.kkt.atol.exceptions.AtolCashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegister10;
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegister105;
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegister11;
import ru.zalnera.cashregister.commons.kkt.atol.register.AtolCashRegister12;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

public class AtolCashRegisterFactory implements AtolCashRegisterFactoryInterface {
    private static final Logger LOG = LoggerFactory.getLogger(AtolCashRegisterFactory.class);

    /**
     * One driver wrapper is handed to every connector this factory creates, so all registers built
     * by one factory share it.
     */
    @NotNull
    private final AtolFptrWindows fptr;

    public AtolCashRegisterFactory(@NotNull AtolFptrWindows fptr) {
        this.fptr = fptr;
    }

    @Override
    public CashRegister create(@NotNull CashRegisterModel cashRegisterModel) throws CashRegisterException {
        AtolCashRegisterConnector connector;

        // Only WIFI selects the Wi-Fi connector; every other connection type value falls through
        // to the cable connector.
        if (cashRegisterModel.getConnectionType() == ConnectionType.WIFI) {
            LOG.debug("Wi-Fi connection");
            connector = new AtolCashRegisterWiFiConnector(cashRegisterModel, fptr);
        } else {
            LOG.debug("Cable connection");
            connector = new AtolCashRegisterCableConnector(cashRegisterModel, fptr);
        }

        // connect must run before isDeviceConnected and getFfdVersion, since both read the state
        // the connection sets up.
        connector.connect();

        if (connector.isDeviceConnected()) {
            switch (connector.getFfdVersion()) {
                case IFptr.LIBFPTR_FFD_1_0:
                    return new AtolCashRegister10(connector);
                case IFptr.LIBFPTR_FFD_1_0_5:
                    return new AtolCashRegister105(connector);
                case IFptr.LIBFPTR_FFD_1_1:
                    return new AtolCashRegister11(connector);
                case IFptr.LIBFPTR_FFD_1_2:
                    return new AtolCashRegister12(connector);
                // Any version code other than the four listed constants ends here, so supporting a
                // new format needs a new case and a new register class.
                default:
                    throw new AtolCashRegisterException(CashRegisterException.UNKNOWN_FFD_VERSION, "Failed not get valid FFD version");
            }
        } else {
            throw new AtolCashRegisterException(CashRegisterException.DEVICE_NOT_CONNECTED, "Unable to connect to Atol cash register");
        }

    }
}
