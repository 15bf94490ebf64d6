/*
 * Routes each local module call to the V1 or V2 API client according to the API version stored in
 * preferences, and hides the version difference from callers. Both clients are built when the
 * gateway is constructed. The version is read anew on each call, so a change to the preference
 * affects the next request without recreating the gateway. init and getStatus return the chosen
 * client's response directly. check turns a plain code string into that version's request and maps
 * the reply to a common response through LocalModuleMapper.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule;

import io.reactivex.Single;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleApiV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleApiV2;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleApiVersion;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleHttpClientV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api.LocalModuleHttpClientV2;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.InitLocalModuleRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckRequestV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckRequestV2;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleStatusResponse;

public class LocalModuleGateway {

    private final LocalModuleApiV1 localModuleApiV1 = LocalModuleHttpClientV1.create();

    private final LocalModuleApiV2 localModuleApiV2 = LocalModuleHttpClientV2.create();

    public Single<Response<Void>> init(final InitLocalModuleRequest request) {
        LocalModuleApiVersion apiVersion = PreferencesHelperProvider
                .get()
                .getLocalModuleApiVersion();
        // Only V1 selects the first client; every other value, null included, falls through to V2.
        if (apiVersion == LocalModuleApiVersion.V1) {
            return localModuleApiV1.init(request);
        } else {
            return localModuleApiV2.init(request);
        }
    }

    public Single<LocalModuleStatusResponse> getStatus() {
        LocalModuleApiVersion apiVersion = PreferencesHelperProvider
                .get()
                .getLocalModuleApiVersion();
        if (apiVersion == LocalModuleApiVersion.V1) {
            return localModuleApiV1.getStatus();
        } else {
            return localModuleApiV2.getStatus();
        }
    }

    /**
     * The request shape differs per version, but both branches end with toCommonResponse, so
     * callers always receive a LocalModuleCheckResponse whichever API answered.
     */
    public Single<LocalModuleCheckResponse> check(final String cis) {
        LocalModuleApiVersion apiVersion = PreferencesHelperProvider
                .get()
                .getLocalModuleApiVersion();
        if (apiVersion == LocalModuleApiVersion.V1) {
            LocalModuleCheckRequestV1 requestV1 = LocalModuleMapper.toRequestV1(cis);
            return localModuleApiV1
                    .check(requestV1)
                    .map(LocalModuleMapper::toCommonResponse);
        } else {
            LocalModuleCheckRequestV2 requestV2 = LocalModuleMapper.toRequestV2(cis);
            return localModuleApiV2
                    .check(requestV2)
                    .map(LocalModuleMapper::toCommonResponse);
        }
    }
}
