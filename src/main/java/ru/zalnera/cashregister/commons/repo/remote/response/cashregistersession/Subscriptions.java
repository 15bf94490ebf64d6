package ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession;

import com.google.gson.annotations.SerializedName;

/**
 * One subscription of the register in the session reply. The expiry date is epoch milliseconds
 * sent as a string.
 */
public class Subscriptions {

    @SerializedName("name")
    private String name;

    @SerializedName("expire_date")
    private String expireDate;

    @SerializedName("sync_enabled")
    private boolean syncEnabled;

    public String getName() {
        return name;
    }

    /**
     * This is the raw text, or null when the key is absent, so check it before parsing it as a
     * long.
     */
    public String getExpireDate() {
        return expireDate;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }
}
