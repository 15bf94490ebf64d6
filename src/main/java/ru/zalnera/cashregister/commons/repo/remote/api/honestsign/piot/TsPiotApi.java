/*
 * Declares two calls, each decoded by Gson: a POST that checks codes and a GET that reads the
 * service info.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotCheckRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotCheckResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotInfo;

/**
 * Retrofit endpoints of the TS PIOT service; a non-2xx reply fails the Single.
 */
public interface TsPiotApi {

    @POST("api/v1/codes/check")
    Single<TsPiotCheckResponse> check(@Body TsPiotCheckRequest request);

    @GET("api/v1/info")
    Single<TsPiotInfo> getInfo();
}
