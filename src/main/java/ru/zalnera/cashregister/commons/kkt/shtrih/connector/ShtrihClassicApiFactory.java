/*
 * Picks the driver implementation from the model's manufacturer name. An exact match with the
 * RR_ELECTRO name gives ShtrihClassicApiFrDrvNgx, and any other value gives
 * ShtrihClassicApiFrDrvNg.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;

public final class ShtrihClassicApiFactory {

    private static final Logger LOG = LoggerFactory.getLogger(ShtrihClassicApiFactory.class);

    private ShtrihClassicApiFactory() {
        // do not instantiate
    }

    public static ShtrihClassicApi create(CashRegisterModel cashRegisterModel) {
        LOG.debug("ShtrihClassicApiFactory create " + cashRegisterModel);
        // String.equals is exact and case-sensitive, so a name that differs only in letter case
        // gets the default driver.
        if (Manufacturer.RR_ELECTRO.getName().equals(cashRegisterModel.getManufacturer())) {
            LOG.debug("ShtrihClassicApiFrDrvNgx");
            return new ShtrihClassicApiFrDrvNgx();
        }
        LOG.debug("ShtrihClassicApiFrDrvNg");
        return new ShtrihClassicApiFrDrvNg();
    }

}
