/*
 * Shared connection logic for the driver. connect either uses the model's port and baud rate as
 * they are, or searches for them: first ports at the lowest baud rate, then baud rates from
 * fastest to slowest on the port found. Each probe goes through the subclass's enableDevice. After
 * that, innerConnect opens the device again and reads registration and fiscal-drive data into the
 * model and ffdVersion. Connection failures are logged, not thrown, so callers learn the result
 * from isDeviceConnected or from the returned model; checkError turns the driver's error code into
 * an exception.
 */
package ru.zalnera.cashregister.commons.kkt.atol.connector;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.IConnector;
import ru.zalnera.cashregister.commons.kkt.atol.IFptr;
import ru.zalnera.cashregister.commons.kkt.atol.exceptions.AtolCashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

/**
 * Base connector to an Atol cash register
 */

public abstract class AtolCashRegisterConnector implements IConnector {

    /**
     * Ordered fastest first, so findBaudrate returns the highest rate at which the device opens.
     */
    private static int[] BAUDRATES = {115200, 57600, 38400, 19200, 14400, 9600, 4800, 2400, 1200};

    /**
     * The last array element, 1200, is the rate findPort uses for every port probe.
     */
    private static int BAUDRATE_MIN_VALUE = BAUDRATES[BAUDRATES.length - 1];

    /**
     * findPort tries ports 0 through 19, so at most 20 probes are made.
     */
    private static int PORT_MAX_VALUE = 20;

    /**
     * Protected and non-final so subclass constructors can swap in a logger named after
     * themselves.
     */
    protected Logger LOG = LoggerFactory.getLogger(AtolCashRegisterConnector.class);

    private final IFptr fptr;
    protected final CashRegisterModel cashRegisterModel;
    /**
     * Written only by fillModelFromDevice; it stays 0 until a connect has read the registration
     * data.
     */
    private int ffdVersion;

    /**
     * Constructor
     *
     * @param cashRegisterModel - cash register model with various config
     * @param fptr              - driver instance
     */

    public AtolCashRegisterConnector(final CashRegisterModel cashRegisterModel, final IFptr fptr) throws CashRegisterException {
        this.fptr = fptr;
        this.cashRegisterModel = cashRegisterModel;
    }

    public IFptr getFptr() {
        return fptr;
    }

    public CashRegisterModel getCashRegisterModel() {
        return cashRegisterModel;
    }

    public boolean isDeviceConnected() {
        return fptr.isOpened();
    }


    public int getFfdVersion() {
        return ffdVersion;
    }

    /**
     * Method - connects to the device, searching for port and baudrate if they are not set
     *
     * @return CashRegisterModel
     */

    @Override
    public CashRegisterModel connect() {
        // The search runs whenever either value is 0 or negative, so a model stored with port 0 is
        // searched again on the next connect. If no port or baud rate answers, nothing is thrown
        // and the model keeps the port and baud rate of the last probe, e.g. port 19 at 1200.
        if ((cashRegisterModel.getPort() > 0) && (cashRegisterModel.getBaudrate() > 0)) {
            innerConnect(cashRegisterModel);
        } else {
            final int port = findPort(cashRegisterModel);
            if (port >= 0) {
                final int baudrate = findBaudrate(cashRegisterModel, port);
                if (baudrate > 0) {
                    cashRegisterModel.setPort(port);
                    cashRegisterModel.setBaudrate(baudrate);
                    innerConnect(cashRegisterModel);
                }
            }
        }

        return cashRegisterModel;
    }

    /**
     * Each setParam plus query pair must come before the getParam calls that read its result,
     * because every query refills the driver's output parameters. The method writes to the
     * connector's own model, not to its argument.
     */
    private void fillModelFromDevice(final CashRegisterModel cashRegisterModel) throws CashRegisterException {
        getFptr().setParam(IFptr.LIBFPTR_PARAM_FN_DATA_TYPE, IFptr.LIBFPTR_FNDT_REG_INFO);
        getFptr().fnQueryData();
        // The registration-info query supplies both this integer and the string read on the next
        // line.
        ffdVersion = (int) fptr.getParamInt(1209);
        this.cashRegisterModel.setInn(fptr.getParamString(1018));
        getFptr().setParam(IFptr.LIBFPTR_PARAM_DATA_TYPE, IFptr.LIBFPTR_DT_SERIAL_NUMBER);
        getFptr().queryData();
        this.cashRegisterModel.setSerialNumber(fptr.getParamString(IFptr.LIBFPTR_PARAM_SERIAL_NUMBER));

        getFptr().setParam(IFptr.LIBFPTR_PARAM_FN_DATA_TYPE, IFptr.LIBFPTR_FNDT_FN_INFO);
        getFptr().fnQueryData();
        this.cashRegisterModel.setFnNumber(fptr.getParamString(IFptr.LIBFPTR_PARAM_SERIAL_NUMBER));
        getFptr().setParam(IFptr.LIBFPTR_PARAM_FN_DATA_TYPE, IFptr.LIBFPTR_FNDT_VALIDITY);
        getFptr().fnQueryData();
        this.cashRegisterModel.setFnDate(fptr.getParamDateTime(IFptr.LIBFPTR_PARAM_DATE_TIME).getTime());
    }

    /**
     * Method  finds port
     *
     * @return int port, -1 if not found
     */

    protected int findPort(final CashRegisterModel cashModel) {
        // Returns the first port whose probe at 1200 baud succeeds; a device that only answers at
        // higher rates is not found here.
        for (int port = 0; port < PORT_MAX_VALUE; port++) {
            if (checkConnection(cashModel, port, BAUDRATE_MIN_VALUE)) {
                return port;
            }
        }
        return -1;
    }


    /**
     * Method  finds baudrate
     *
     * @return int baudrate, -1 if not found
     */
    protected int findBaudrate(final CashRegisterModel cashModel, final int port) {
        // The device was already opened once by findPort at this port, and every probe reopens it.
        for (final int baudrate : BAUDRATES) {
            if (checkConnection(cashModel, port, baudrate)) {
                return baudrate;
            }
        }
        return -1;
    }

    /**
     * Method  checks connection
     *
     * @param cashModel - CashRegisterModel
     * @param port      - port
     * @param baudrate  - baudrate
     * @return true - connected, false - connection error.
     */
    private boolean checkConnection(final CashRegisterModel cashModel, final int port, final int baudrate) {
        // The model is changed before the probe, so a failed probe still leaves its port and baud
        // rate on the model.
        try {
            cashModel.setPort(port);
            cashModel.setBaudrate(baudrate);
            enableDevice(cashModel);
            return true;
        } catch (CashRegisterException e) {
            LOG.debug("Unable to connect with cashRegister: {}, port: {}, baudrate: {}, error: {}", cashModel, port, baudrate, e.getMessage());
            return false;
        }
    }


    public void closeDevice() {

        // Returns quietly when there is no driver instance.
        if (fptr == null) {
            LOG.debug("fptr is null");
            return;
        }
        // Closes the connection before destroy; destroy runs last.
        fptr.close();
        fptr.destroy();
    }

    /**
     * If enableDevice throws, fillModelFromDevice is skipped. Either failure is logged at debug
     * level and swallowed.
     */
    protected void innerConnect(final CashRegisterModel cashModel) {
        try {
            enableDevice(cashModel);
            fillModelFromDevice(cashModel);
        } catch (CashRegisterException e) {
            LOG.debug("Unable to connect with cashRegister: {}, error: {}", cashModel, e.getMessage());
        }
    }

    /**
     * Package-private, so only connectors in this package can supply the device-opening step.
     */
    abstract void enableDevice(@NotNull final CashRegisterModel model) throws CashRegisterException;

    /**
     * Returns without effect when the error code is 0. Otherwise it builds the message before
     * resetError clears the driver's error state, e.g. code 5 with description "X" gives "5 X".
     * The two connection error codes get a fixed Russian text meaning "Unable to connect to the
     * cash register" in place of the driver's description.
     */
    protected void checkError() throws CashRegisterException {
        final int rc = fptr.errorCode();
        if (rc != 0) {
            final String message = String.format(Locale.getDefault(), "%d %s", rc, fptr.errorDescription());
            fptr.resetError();
            if (rc == IFptr.LIBFPTR_ERROR_CONNECTION_DISABLED || rc == IFptr.LIBFPTR_ERROR_NO_CONNECTION) {
                throw new AtolCashRegisterException(rc, "Невозможно подключится к ККТ");
            } else {
                throw new AtolCashRegisterException(rc, message);
            }
        }
    }

    public abstract ConnectionType getConnectionType();
}
