package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of "hosts" in the cdn/info reply, for example {"host": "https://cdn01.crpt.ru"}.
 */
public class HostsDto {

    @SerializedName("host")
    private String host;

    /**
     * Null if the entry has no host key.
     */
    public String getHost() {
        return host;
    }
}
