/*
 * Picks the network helper for a fiscal data format version: FFD_12 gets ApiHelper12, and any
 * other value falls through to ApiHelper.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.restapi.helpers;

import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.MercuryNetworkHelper;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury.Api;

public class ApiHelperFactory {

    public static MercuryNetworkHelper<? extends Api> create(FFD ffd){
        // A null ffd makes this switch throw a NullPointerException.
        switch (ffd){
            case FFD_12:
                return  ApiHelper12.INSTANCE;
            default:
                return  ApiHelper.INSTANCE;
        }
    }
}
