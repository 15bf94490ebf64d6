/*
 * Gson fills the three fields by their JSON keys. Only the host list is exposed, and it stays null
 * when the reply has no "hosts" key.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of GET /api/v4/true-api/cdn/info: {"code": 0, "description": "ok", "hosts": [{"host": ...}]}.
 */
public class CdnInfoResponseDto {

    @SerializedName("code")
    private int code;

    @SerializedName("description")
    private String description;

    @SerializedName("hosts")
    private List<HostsDto> hosts;

    public List<HostsDto> getHosts() {
        return hosts;
    }
}
