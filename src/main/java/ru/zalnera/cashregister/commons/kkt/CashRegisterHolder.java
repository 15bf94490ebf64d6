/*
 * Process-wide holder of the single connected cash register, with all state in static fields
 * shared by every method. Callers set the injected factory interfaces, then call
 * `initialize(path)` to load the saved configuration and connect. They later fetch the device
 * through `getInstance`/`getInstance2`, which reconnect lazily when the device reports it is
 * disconnected. `reinitialize` drops the current device and connects from a new network or cable
 * configuration. Every connection goes through `tryAndStoreWithConfig`: it picks a factory by
 * manufacturer name, applies settings, logs in the remembered cashier, persists the resulting
 * model and publishes `INSTANCE`.
 */
package ru.zalnera.cashregister.commons.kkt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.atol.AtolCashRegisterFactoryInterface;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.ConfigUtil;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.mercury.MercuryCashRegisterFactory;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.multisoft.MultiSoftFactoryInterface;
import ru.zalnera.cashregister.commons.kkt.shtrih.PosCenterCashRegisterFactory;
import ru.zalnera.cashregister.commons.kkt.shtrih.RRElectroCashRegisterFactory;
import ru.zalnera.cashregister.commons.kkt.shtrih.ShtrihCashRegisterFactory;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegister;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;

public class CashRegisterHolder {
    private static final Logger LOG = LoggerFactory.getLogger(CashRegisterHolder.class);

    /**
     * Set only by `tryAndStoreWithConfig` when a register was created; both `reinitialize`
     * overloads reset it to null before a new attempt.
     */
    private static CashRegisterHolder INSTANCE;
    /**
     * Created by the private `initialize` from `PROGRAM_DATA_PATH`; `tryAndStoreWithConfig` writes
     * the connected model back through it.
     */
    private static ConfigUtil CONFIG_UTIL;
    private static String PROGRAM_DATA_PATH;

    /**
     * Remembered by `login` so that every later connection in `tryAndStoreWithConfig` logs the
     * same cashier in again.
     */
    private static String cashierName;
    private static String cashierInn;

    /**
     * Injected through the setters below and called directly by `tryAndStoreWithConfig`, so they
     * must be set before a configuration for their manufacturer is connected.
     */
    private static AtolCashRegisterFactoryInterface atolCashRegisterFactoryInterface;
    private static MultiSoftFactoryInterface multiSoftFactoryInterface;

    /**
     * The constructor accepts a `CashRegister`, but the field keeps only the interface view used
     * by callers.
     */
    private final ICashRegister cashRegister;

    private CashRegisterHolder(CashRegister register) {
        cashRegister = register;
    }

    public static void setAtolCashRegisterFactoryInterface(AtolCashRegisterFactoryInterface atolCashRegisterFactoryInterface) {
        CashRegisterHolder.atolCashRegisterFactoryInterface = atolCashRegisterFactoryInterface;
    }

    public static void setMultiSoftFactoryInterface(MultiSoftFactoryInterface multiSoftFactoryInterface) {
        CashRegisterHolder.multiSoftFactoryInterface = multiSoftFactoryInterface;
    }

    /**
     * The path is stored first because the private `initialize` builds `ConfigUtil` from it.
     */
    public static void initialize(String programDataPath) throws CashRegisterException {
        LOG.debug("initialize input: programDataPath = " + programDataPath);
        PROGRAM_DATA_PATH = programDataPath;
        initialize();
    }

    /**
     * Serialized on the class lock. It does nothing while a device is connected. Otherwise it
     * reloads the configuration every time and tries to connect. A missing configuration is only
     * logged, leaving `INSTANCE` as it was.
     */
    private synchronized static void initialize() throws CashRegisterException {
        if (!isCashRegisterConnected()) {
            LOG.debug("initialize input: empty");
            CONFIG_UTIL = new ConfigUtil(PROGRAM_DATA_PATH);
            CashRegisterModel config = CONFIG_UTIL.getConfig();
            if (null != config) {
                tryAndStoreWithConfig(config);
            } else {
                LOG.warn("Configuration for kkt is not found, will not create driver at all");
            }
        }
    }

    public static CashRegisterModel getBaseCashRegisterModel() {
        // Null until `initialize` has created `CONFIG_UTIL`.
        return CONFIG_UTIL != null ? CONFIG_UTIL.getConfig() : null;
    }

    /**
     * @param cashRegisterModel - configuration of kkt
     * @return - created cash register, or null if it could not be created
     */
    @Nullable
    private static CashRegister tryAndStoreWithConfig(@NotNull CashRegisterModel cashRegisterModel) throws CashRegisterException {
        // The model's manufacturer string is compared with each `Manufacturer` name in turn. A
        // name that matches none of them throws with `UNKNOWN_MANUFACTURER`.
        LOG.debug("tryAndStoreWithConfig input: " + cashRegisterModel);
        CashRegister cr = null;
        try {
            if (Manufacturer.NO_REGISTER.getName().equals(cashRegisterModel.getManufacturer())) {
                LOG.debug("Try to connect to TestCashRegister");
                cr = TestCashRegister.create(cashRegisterModel);
            } else if (Manufacturer.ATOL.getName().equals(cashRegisterModel.getManufacturer())) {
                LOG.debug("Try to connect to AtolCashRegisterFactory");
                cr = atolCashRegisterFactoryInterface.create(cashRegisterModel);
            } else if (Manufacturer.SHTRIKH.getName().equals(cashRegisterModel.getManufacturer())) {
                LOG.debug("Try to connect to ShtrihCashRegisterFactory");
                cr = ShtrihCashRegisterFactory.create(cashRegisterModel);
            } else if (Manufacturer.MERCURY.getName().equals(cashRegisterModel.getManufacturer())) {
                LOG.debug("Try to connect to MercuryCashRegisterFactory");
                cr = MercuryCashRegisterFactory.create(cashRegisterModel);
            } else if (Manufacturer.POS_CENTER.getName().equals(cashRegisterModel.getManufacturer())) {
                LOG.debug("Try to connect to PosCenterCashRegisterFactory");
                cr = PosCenterCashRegisterFactory.create(cashRegisterModel);
            } else if (Manufacturer.RR_ELECTRO.getName().equals(cashRegisterModel.getManufacturer())) {
                LOG.debug("Try to connect to RRElectroCashRegisterFactory");
                cr = RRElectroCashRegisterFactory.create(cashRegisterModel);
            } else if (Manufacturer.MULTISOFT.getName().equals(cashRegisterModel.getManufacturer())) {
                LOG.debug("Try to connect to MercuryFactory");
                cr = multiSoftFactoryInterface.create(cashRegisterModel);
            } else {
                LOG.debug("Not supported cash register manufacturer");
                throw new ShtrihCashRegisterExeption(CashRegisterException.UNKNOWN_MANUFACTURER, "Not supported cash register manufacturer: " + cashRegisterModel.getManufacturer());
            }
            // Once the driver is created, settings are applied, the remembered cashier is logged
            // in (only when both name and INN are set), and the driver's reported model is saved.
            // An exception in any step skips the steps after it.
            cr.configureSettings();

            if (cashierName != null && cashierInn != null) {
                cr.login(cashierName, cashierInn);
            }

            CONFIG_UTIL.createConfig(cr.getCashRegisterModel());
        } catch (CashRegisterException ex) {
            // Only driver-not-found and table-not-defined errors propagate. Any other
            // `CashRegisterException` is only logged, and a register created before the failure is
            // still published below.
            if (ex.code == CashRegisterException.DRIVER_NOT_FOUND) {
                throw ex;
            }
            if (ex.code == CashRegisterException.TABLE_IS_NOT_DEFINED){
                throw ex;
            }
            LOG.warn("Failed during cash register connection:" + ex.getMessage());
        }

        // A null `cr` leaves `INSTANCE` untouched; `reinitialize` clears it beforehand so it can
        // detect this case.
        if (null != cr) {
            INSTANCE = new CashRegisterHolder(cr);
        }

        return cr;
    }

    /**
     * Network variant. A failed disconnect of the old device is only logged, and the holder is
     * cleared regardless. A WIFI model is then built from the given config and ip with fixed
     * numeric arguments, and a connection is attempted.
     */
    public static CashRegisterModel reinitialize(RegisterConfig cashRegisterConfig, String ip) throws CashRegisterException {
        LOG.debug("reinitialize input: " + cashRegisterConfig + " ip: " + ip);
        if (null != INSTANCE) {
            try {
                INSTANCE.cashRegister.disconnect();
            } catch (CashRegisterException e) {
                LOG.debug("Failed to disconnect device during reinitialization", e);
            } finally {
                INSTANCE = null;
            }
        }

        CashRegisterModel config = new CashRegisterModel(
                cashRegisterConfig.id,
                ConnectionType.WIFI,
                cashRegisterConfig.protocol,
                cashRegisterConfig.manufacturer.getName(),
                cashRegisterConfig.modelName,
                ip, 1, 115200);

        CashRegister cashRegister = tryAndStoreWithConfig(config);
        // `INSTANCE` was cleared above, so null here means no register was created; this is
        // reported as `DEVICE_NOT_CONNECTED`.
        if (null == INSTANCE) {
            LOG.warn("Failed to connect to device with config");
            throw new ShtrihCashRegisterExeption(CashRegisterException.DEVICE_NOT_CONNECTED, "Failed to connect to device with config " + config);
        }
        return cashRegister != null ? cashRegister.getCashRegisterModel() : null;
    }

    /**
     * Cable variant of the method above; the same disconnect, connect and failure rules apply,
     * with no ip.
     */
    public static CashRegisterModel reinitialize(RegisterConfig cashRegisterConfig) throws CashRegisterException {
        LOG.debug("reinitialize input: " + cashRegisterConfig);
        if (null != INSTANCE) {
            try {
                INSTANCE.cashRegister.disconnect();
            } catch (CashRegisterException e) {
                LOG.debug("Failed to disconnect device during reinitialization", e);
            } finally {
                INSTANCE = null;
            }
        }

        CashRegisterModel config = new CashRegisterModel(cashRegisterConfig.id,
                ConnectionType.CABLE,
                cashRegisterConfig.protocol,
                cashRegisterConfig.manufacturer.getName(),
                cashRegisterConfig.modelName,
                115200);

        CashRegister cashRegister = tryAndStoreWithConfig(config);
        if (null == INSTANCE) {
            LOG.warn("Failed to connect to device with config");
            throw new ShtrihCashRegisterExeption(CashRegisterException.DEVICE_NOT_CONNECTED, "Failed to connect to device with config " + config);
        }
        return cashRegister != null ? cashRegister.getCashRegisterModel() : null;
    }

    /**
     * If the held device is missing or reports itself disconnected, the private `initialize` runs
     * once. If that still leaves no connected device, `DEVICE_NOT_CONNECTED` is thrown.
     */
    public static CashRegisterHolder getInstance() throws CashRegisterException {
        LOG.debug("getInstance");
        if (!isCashRegisterConnected()) {

            LOG.debug("Cash register is not connected");
            //try
            initialize();
            if (!isCashRegisterConnected()) {
                //fail
                throw new CashRegisterException(CashRegisterException.DEVICE_NOT_CONNECTED,
                        "Failed to connect. Device is not connected");
            }
        }
        //try initializeFeature on Shtrih registers on each call of getInstance; do not care if failed to configure
        try {
            // Catching `Exception` rather than `CashRegisterException` means runtime failures from
            // the availability check or feature setup are swallowed too.
            if (INSTANCE.cashRegister instanceof ShtrihCashRegister &&
                    INSTANCE.cashRegister.isCashRegisterAvailableForPrint()) {
                INSTANCE.cashRegister.initializeFeature();
            }
        } catch (Exception ex) {
            LOG.warn("Failed initializeFeature:" + ex.getMessage());
            //and continue
        }

        return INSTANCE;
    }

    private static boolean isCashRegisterConnected() {
        // Both a null holder and a device whose `isConnected` returns false count as disconnected.
        LOG.debug("isCashRegisterConnected");
        if (null == INSTANCE) {
            return false;
        } else {
            ICashRegister cashRegister = INSTANCE.cashRegister;
            return cashRegister != null && cashRegister.isConnected();
        }
    }

    public static ICashRegister getInstance2() throws CashRegisterException {
        // Goes through `getInstance`, so the same reconnect and feature steps apply before the
        // device is returned.
        return getInstance().cashRegister;
    }

    public static void login(String cashierName, String cashierInn) throws CashRegisterException {
        // The credentials are stored before the device call, so they are kept for later
        // reconnections even if `getInstance2` throws here.
        CashRegisterHolder.cashierName = cashierName;
        CashRegisterHolder.cashierInn = cashierInn;
        getInstance2().login(cashierName, cashierInn);
    }
}
