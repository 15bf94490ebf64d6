package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /api/v4/true-api/cdn/health/check: {"code": 0, "description": "ok", "avgTimeMs": 12}.
 * Only a non-null body is looked at; the latency is measured by the caller.
 */
public class CdnLifeResponseDto {

    /**
     * A reply with a non-zero code still gives a non-null body.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("description")
    private String description;

    @SerializedName("avgTimeMs")
    private long avgTimeMs;
}
