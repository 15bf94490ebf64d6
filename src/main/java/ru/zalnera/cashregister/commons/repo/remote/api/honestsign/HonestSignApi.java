/*
 * Retrofit calls to the CDN: one fetches the host list and the other pings a single host, both
 * authorised by an X-Api-Key header and returned as a Single of the full Response, so callers see
 * the status as well as the body.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Url;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.CdnInfoResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.CdnLifeResponseDto;

public interface HonestSignApi {
    String BASE_URL = "https://cdn.crpt.ru";
    String BASE_URL_TEST = "https://markirovka.sandbox.crptech.ru";

    @Headers({"Connection: keep-alive", "Accept-Encoding: identity"})
    @GET
    Single<Response<CdnInfoResponseDto>> getCdnInfo(@Url String path, @Header("X-Api-Key") String apiKey);

    @Headers({"Connection: keep-alive", "Accept-Encoding: identity"})
    @GET
    Single<Response<CdnLifeResponseDto>> cdnHealthCheck(@Url String path, @Header("X-Api-Key") String header);
}
