/*
 * Gson mapping of one result entry in a version 1 check reply: a status code and description,
 * request metadata, and details for each code.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalModuleCheckResultV1 {

    @SerializedName("code")
    public int code;
    @SerializedName("description")
    public String description;

    @SerializedName("reqId")
    public String reqId;
    /**
     * Left at 0 when the reply omits this key.
     */
    @SerializedName("reqTimestamp")
    public long reqTimestamp;
    @SerializedName("inst")
    public String inst;
    @SerializedName("version")
    public String version;

    @SerializedName("codes")
    public List<LocalModuleCodeInfoV1> codes;

}
