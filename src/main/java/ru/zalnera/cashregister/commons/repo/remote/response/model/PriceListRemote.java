/*
 * Groups all prices of one catalog item with the time of its last update, parsed by Gson from a
 * remote response under the annotated JSON keys.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PriceListRemote implements Serializable {
    @SerializedName("catalog_item_id")
    public final String itemId;
    @SerializedName("last_update")
    public final long lastUpdate;
    /**
     * This field has no annotation, so Gson reads it from the JSON key "prices", which matches the
     * field name.
     */
    public final List<PriceRemote> prices;

    public PriceListRemote(String itemId, long lastUpdate, List<PriceRemote> prices) {
        this.itemId = itemId;
        this.lastUpdate = lastUpdate;
        this.prices = prices;
    }
}
