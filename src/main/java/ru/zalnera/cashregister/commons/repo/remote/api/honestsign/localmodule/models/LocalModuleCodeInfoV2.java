/*
 * Gson mapping of one code entry in a version 2 reply; it has mrp but no printView or grey flag.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import com.google.gson.annotations.SerializedName;

public class LocalModuleCodeInfoV2 {

    @SerializedName("cis")
    public String cis;
    @SerializedName("gtin")
    public String gtin;

    @SerializedName("isBlocked")
    public boolean isBlocked;

    /**
     * Boxed, so it stays null when the reply leaves it out.
     */
    @SerializedName("mrp")
    public Integer mrp;

}
