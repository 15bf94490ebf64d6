/*
 * Retrofit declarations that post a HonestSignRequest to a full URL supplied by the caller, with
 * the key in the X-Api-Key header, and read back a HonestSignResponseDto. One method returns an
 * RxJava Single wrapping the whole Response; the other returns a Call to execute or enqueue.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.api;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.HonestSignRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.HonestSignResponseDto;

public interface HonestSignApi {

    /**
     * Accept-Encoding: identity asks the server for an uncompressed body.
     */
    @Headers({"Connection: keep-alive", "Accept-Encoding: identity"})
    @POST
    Single<Response<HonestSignResponseDto>> getCodesCheckSingle(@Url String url, @Header("X-Api-Key") String keyForApi, @Body HonestSignRequest request);

    @Headers({"Connection: keep-alive", "Accept-Encoding: identity"})
    @POST
    Call<HonestSignResponseDto> getCodesCheck(@Url String url, @Header("X-Api-Key") String keyForApi, @Body HonestSignRequest pins);
}
