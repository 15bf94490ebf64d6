/*
 * States the local module reports.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

public enum LocalModuleStatus {
    NOT_CONFIGURED, INITIALIZATION, READY, SYNC_ERROR, UNKNOWN;

    /**
     * For example "sync_error" becomes SYNC_ERROR; null or any unlisted value yields UNKNOWN,
     * since valueOf's IllegalArgumentException is caught.
     */
    public static LocalModuleStatus from(final String raw) {
        if (raw == null) return UNKNOWN;
        try {
            return LocalModuleStatus.valueOf(raw.toUpperCase());
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }

}
