/*
 * Retrofit contract for version 1 of the local module API under the /api/v1 prefix: a token init,
 * a status query and a code check. Each call returns an RxJava Single, which sends its request
 * only when subscribed.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.InitLocalModuleRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckRequestV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResponseV1;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleStatusResponse;

public interface LocalModuleApiV1 {

    /**
     * Response<Void> keeps the HTTP status readable, since this call has no body to parse.
     */
    @POST("/api/v1/init")
    Single<Response<Void>> init(@Body InitLocalModuleRequest request);

    @GET("/api/v1/status")
    Single<LocalModuleStatusResponse> getStatus();

    @POST("/api/v1/cis/outCheck")
    Single<LocalModuleCheckResponseV1> check(@Body LocalModuleCheckRequestV1 request);

}
