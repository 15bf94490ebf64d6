/*
 * JSON body for the version 2 check call, where each cis_list entry is an object holding one code
 * under the "cis" key.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class LocalModuleCheckRequestV2 {

    @SerializedName("cis_list")
    public List<CisItem> cisList;

    public LocalModuleCheckRequestV2(List<CisItem> cisList) {
        this.cisList = cisList;
    }

    /**
     * Builds a request for one code, backed by an immutable singleton list.
     */
    public static LocalModuleCheckRequestV2 single(CisItem cis) {
        return new LocalModuleCheckRequestV2(Collections.singletonList(cis));
    }

    public static final class CisItem {

        @SerializedName("cis")
        public String cis;

        public CisItem(String cis) {
            this.cis = cis;
        }

    }

}
