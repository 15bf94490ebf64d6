/*
 * Gson mapping of the status reply, keeping status and operation mode as raw strings. Each getter
 * converts them on every call, so an unexpected value still parses and reads as UNKNOWN.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import com.google.gson.annotations.SerializedName;

public class LocalModuleStatusResponse {

    @SerializedName("status")
    public String statusRaw;

    /**
     * Stays 0 when the key is absent.
     */
    @SerializedName("lastSync")
    public long lastSync;

    @SerializedName("operationMode")
    public String operationModeRaw;

    public LocalModuleStatus getStatus() {
        return LocalModuleStatus.from(statusRaw);
    }

    public LocalModuleOperationMode getOperationMode() {
        return LocalModuleOperationMode.from(operationModeRaw);
    }

}
