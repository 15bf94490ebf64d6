/*
 * Retrofit contract for version 2 of the local module API under the /api/v2 prefix, with the same
 * init and status bodies as version 1. Only the check call differs, taking and returning the V2
 * models.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.InitLocalModuleRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckRequestV2;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResponseV2;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleStatusResponse;

public interface LocalModuleApiV2 {

    @POST("/api/v2/init")
    Single<Response<Void>> init(@Body InitLocalModuleRequest request);

    @GET("/api/v2/status")
    Single<LocalModuleStatusResponse> getStatus();

    /**
     * The V2 request wraps each code in an object, while version 1 sends plain strings.
     */
    @POST("/api/v2/cis/outCheck")
    Single<LocalModuleCheckResponseV2> check(@Body LocalModuleCheckRequestV2 request);

}
