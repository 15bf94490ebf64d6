/*
 * Holds a batch of items together with the last update time sent alongside them.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.ItemRemote;

public class DomainItemsResponse implements Serializable {

    public final List<ItemRemote> items;

    /**
     * This value is read from last_update, and a missing key leaves the long at 0.
     */
    @SerializedName("last_update")
    public final long lastUpdate;

    public DomainItemsResponse(List<ItemRemote> items, long lastUpdate) {
        this.items = items;
        this.lastUpdate = lastUpdate;
    }
}
