/*
 * Holds a list of price lines together with their last update time.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.PriceListRemote;

public class PricesResponse implements Serializable {

    public final List<PriceListRemote> priceLines;

    /**
     * Unlike the other responses, this value reads last_update_date rather than last_update.
     * priceLines has no annotation and is matched by its field name.
     */
    @SerializedName("last_update_date")
    public final long lastUpdate;

    public PricesResponse(List<PriceListRemote> priceLines, long lastUpdate) {
        this.priceLines = priceLines;
        this.lastUpdate = lastUpdate;
    }
}
