/*
 * Holds check results in the LocalModuleCheckResult form, which has no version suffix.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import java.util.List;

public class LocalModuleCheckResponse {

    public List<LocalModuleCheckResult> results;

}
