/*
 * Gson mapping of one code entry in a version 1 check reply.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import com.google.gson.annotations.SerializedName;

public class LocalModuleCodeInfoV1 {

    @SerializedName("cis")
    public String cis;
    @SerializedName("gtin")
    public String gtin;
    @SerializedName("printView")
    public String printView;

    @SerializedName("isBlocked")
    public boolean isBlocked;
    /**
     * A primitive, so an absent key reads as false rather than null.
     */
    @SerializedName("isGreyGtin")
    public boolean isGreyGtin;


}
