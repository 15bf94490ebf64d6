/*
 * Holds three last update times, one each for settings, categories and catalog, each read from its
 * own JSON key.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DomainUpdatesResponse implements Serializable {

    /**
     * All three are primitive longs, so a key missing from the JSON leaves 0 rather than null.
     */
    @SerializedName("settings_last_update")
    public final long settingsLastUpdate;

    @SerializedName("categories_last_update")
    public final long categoriesLastUpdate;

    @SerializedName("catalog_last_update")
    public final long catalogLastUpdate;

    public DomainUpdatesResponse(long settingsLastUpdate, long categoriesLastUpdate, long catalogLastUpdate) {
        this.settingsLastUpdate = settingsLastUpdate;
        this.categoriesLastUpdate = categoriesLastUpdate;
        this.catalogLastUpdate = catalogLastUpdate;
    }
}
