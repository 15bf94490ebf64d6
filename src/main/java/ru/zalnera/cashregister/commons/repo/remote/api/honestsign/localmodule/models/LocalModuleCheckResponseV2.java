/*
 * Gson target for the version 2 check reply, reading the results array into V2 result objects.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalModuleCheckResponseV2 {

    @SerializedName("results")
    public List<LocalModuleCheckResultV2> results;

}
