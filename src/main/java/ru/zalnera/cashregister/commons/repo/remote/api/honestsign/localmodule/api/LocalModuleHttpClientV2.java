package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api;

/**
 * Builds the Retrofit client of {@link LocalModuleApiV2}, on the same local module address as V1.
 */
public final class LocalModuleHttpClientV2 {

    private LocalModuleHttpClientV2() {
    }

    public static LocalModuleApiV2 create() {
        // Uses V1's package-private builder, so both versions get the same address and logging.
        return LocalModuleHttpClientV1.create(LocalModuleApiV2.class);
    }
}
