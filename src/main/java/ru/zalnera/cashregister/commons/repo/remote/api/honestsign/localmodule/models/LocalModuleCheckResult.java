/*
 * Plain holder for one check result whose codes use LocalModuleCodeInfo rather than a V1 or V2
 * code type.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import java.util.List;

public class LocalModuleCheckResult {

    public int code;
    public String description;

    public String reqId;
    public long reqTimestamp;
    public String inst;
    public String version;

    public List<LocalModuleCodeInfo> codes;

}
