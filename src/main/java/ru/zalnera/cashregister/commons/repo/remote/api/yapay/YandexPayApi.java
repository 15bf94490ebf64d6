package ru.zalnera.cashregister.commons.repo.remote.api.yapay;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayQrTable;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayResultOperationResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel.YandexPayCancelResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel.YandexPayS1CancelRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel.YandexPaySoCancelRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPayS1CreateOperationRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPayS1CreateOperationResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPaySoCreateOperationRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPaySoCreateOperationResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.reports.YandexPayS1ReportResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.reports.YandexPaySoReportResponse;

/**
 * Retrofit-клиент для взаимодействия с API платёжной системы YandexPay.
 * <p>
 * Используется для:
 * <ul>
 *     <li>получения QR-таблиц ресторана;</li>
 *     <li>создания операций (статической и динамической);</li>
 *     <li>запроса результата по операции;</li>
 *     <li>отмены операции;</li>
 *     <li>возврата средств;</li>
 *     <li>получения отчётов по операциям.</li>
 * </ul>
 */
public interface YandexPayApi {

    /**
     * Получает список QR-таблиц для ресторана.
     *
     * @param accessToken API-токен ресторана
     * @param apiKey      апи ключ
     *
     * @return список QR-таблиц
     */
    @GET("s1/accounts")
    Single<List<YandexPayQrTable>> getQrTables(
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey
    );

    /**
     * Создаёт статическую операцию.
     *
     * @param accessToken API-токен ресторана
     * @param apiKey      апи ключ
     * @param request     параметры операции
     *
     * @return данные о созданной операции
     */
    @POST("s1/operation/create")
    Single<YandexPayS1CreateOperationResponse> createStaticOperation(
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey,
            @Body YandexPayS1CreateOperationRequest request
    );


    /**
     * Создаёт динамическую операцию.
     *
     * @param accessToken API-токен ресторана
     * @param apiKey      апи ключ
     * @param request     параметры операции
     *
     * @return данные о созданной операции
     */
    @POST("so/operation/create")
    Single<YandexPaySoCreateOperationResponse> createDynamicOperation(
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey,
            @Body YandexPaySoCreateOperationRequest request
    );


    /**
     * Запрашивает результат выполнения операции по её токену.
     *
     * @param saleToken  токен операции (sale_token)
     * @param accessToken API-токен ресторана
     * @param apiKey      апи ключ
     * @param segment     определение статичная или динамическая операция
     * @return статус операции и сопутствующие данные
     */
    @GET("{segment}/operation/result")
    Single<YandexPayResultOperationResponse> getOperationResult(
            @Path("segment") String segment,
            @Query("sale_token") String saleToken,
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey
    );


    /**
     * Отменяет статическую операцию.
     *
     * @param accessToken API-токен ресторана
     * @param apiKey      апи ключ
     * @param request     параметры отмены
     *
     * @return статус отмены операции
     */
    @POST("s1/operation/cancel")
    Single<YandexPayCancelResponse> cancelStaticOperation(
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey,
            @Body YandexPayS1CancelRequest request
    );


    /**
     * Отменяет динамическую операцию.
     *
     * @param accessToken API-токен ресторана
     * @param apiKey      апи ключ
     * @param request     параметры отмены
     *
     * @return статус отмены операции
     */
    @POST("so/operation/cancel")
    Single<YandexPayCancelResponse> cancelDynamicOperation(
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey,
            @Body YandexPaySoCancelRequest request
    );

    /**
     * Возвращает средства по ранее выполненной операции.
     *
     * @param segment     определение статичная или динамическая операция
     * @param accessToken API-токен ресторана
     * @param apiKey      апи ключ
     * @param request     параметры возврата
     *
     * @return статус операции возврата
     */
    @POST("{segment}/operation/return")
    Single<YandexPayRefundResponse> returnOperation(
            @Path("segment") String segment,
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey,
            @Body YandexPayRefundRequest request
    );

    /**
     * Получает финансовый отчёт по статическим операциям.
     *
     * @param accessToken API-токен ресторана
     * @param apiKey      апи ключ
     * @param key         идентификатор отчёта (передаётся как query параметр)
     * @param dataBegin дата начала отчета (передаётся как query параметр)
     * @param dataEnd дата окончания отчета (передаётся как query параметр)
     * @return отчёт по операциям
     */
    @GET("s1/report/finance")
    @Headers({"Content-Type: application/json"})
    Single<YandexPayS1ReportResponse> getStaticReport(
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey,
            @Query("key") String key,
            @Query("data_begin") String dataBegin,
            @Query("data_end") String dataEnd
    );


    /**
     * Получает финансовый отчёт по динамическим операциям.
     */
    @GET("so/report/finance")
    @Headers({"Content-Type: application/json"})
    Single<YandexPaySoReportResponse> getDynamicReport(
            @Header("User-Token") String accessToken,
            @Header("Api-Key") String apiKey,
            @Query("data_begin") String dataBegin,
            @Query("data_end") String dataEnd
    );

}
