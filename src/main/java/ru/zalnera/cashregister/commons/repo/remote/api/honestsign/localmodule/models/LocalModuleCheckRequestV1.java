/*
 * JSON body for the version 1 check call, sending codes as a plain string array under cis_list.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class LocalModuleCheckRequestV1 {

    @SerializedName("cis_list")
    public List<String> cisList;

    public LocalModuleCheckRequestV1(List<String> cisList) {
        this.cisList = cisList;
    }

    /**
     * Builds a request for one code, backed by an immutable singleton list.
     */
    public static LocalModuleCheckRequestV1 single(String cis) {
        return new LocalModuleCheckRequestV1(Collections.singletonList(cis));
    }

}
