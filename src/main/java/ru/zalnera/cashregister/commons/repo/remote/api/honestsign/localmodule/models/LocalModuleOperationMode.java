/*
 * Operation modes the local module reports.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

public enum LocalModuleOperationMode {
    ACTIVE,
    SERVICE,
    UNKNOWN;

    /**
     * Upper-cases before matching, so "active" gives ACTIVE; null or unlisted text gives UNKNOWN
     * instead of throwing.
     */
    public static LocalModuleOperationMode from(final String raw) {
        if (raw == null) return UNKNOWN;
        try {
            return LocalModuleOperationMode.valueOf(raw.toUpperCase());
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
