/*
 * Declares the Retrofit endpoints of the cash register backend: session and login, user accounts,
 * catalog, price list and discount downloads, shift and document upload and lookup, counterparties
 * and surveys. Paths are relative, so each one resolves against the base URL of whatever Retrofit
 * instance builds the proxy. Most methods return a Call, which sends nothing until it is executed
 * or enqueued. The counterparty method and two of the survey methods return RxJava Observables,
 * which issue the request on subscription.
 */
package ru.zalnera.cashregister.commons.repo.remote.api;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.SurveyResponse;
import ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.surveyrequest.SurveyStepRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.CashRegisterLoginRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.CreateShiftRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.model.DocumentRemote;
import ru.zalnera.cashregister.commons.repo.remote.request.model.UploadDocumentRequest;
import ru.zalnera.cashregister.commons.repo.remote.response.AccountsChecksumResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterLoginResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterSessionResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterShiftsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainCategoriesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainItemsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainSettingsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainUpdatesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.PricesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.RetailDiscountResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.UploadDocumentResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.UserAccountsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession.CashRegisterSessionInfo;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CashRegisterShiftResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CounterpartyRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DocumentResponseDto;

public interface RcApi {

    /**
     * Shared prefix of every shift endpoint, so the create, upload, list and lookup paths stay in
     * step when it changes.
     */
    String PATH_CASH_REGISTER_SHIFTS = "cash_register_shifts";

    /**
     * POST creates a session, while the GET below on the same path reads session info; the two
     * differ only by HTTP method.
     */
    @POST("sessions")
    Call<CashRegisterSessionResponse> getCashRegisterSession();

    @GET("sessions")
    Call<CashRegisterSessionInfo> getCashRegisterSessionInfo();

    @POST("login")
    Call<CashRegisterLoginResponse> cashRegisterLogin(@Body CashRegisterLoginRequest request);

    @GET("user_accounts")
    Call<UserAccountsResponse> getUserAccounts();

    @GET("user_accounts/checksum")
    Call<AccountsChecksumResponse> getUserAccountsChecksum();

    @GET("catalog/domain/updates")
    Call<DomainUpdatesResponse> getDomainUpdates();

    @GET("catalog/domain/settings")
    Call<DomainSettingsResponse> getDomainSettings();

    @GET("catalog/domain/category")
    Call<DomainCategoriesResponse> getDomainCategories();

    /**
     * Paged download of items changed since last_update_from, with limit rows per page after
     * skipping offset rows; the price list and discount calls page the same way.
     */
    @GET("catalog/domain/items")
    Call<DomainItemsResponse> getDomainItems(@Query("last_update_from") long lastUpdateFrom, @Query("limit") int limit, @Query("offset") int offset);

    @GET("price_list")
    Call<PricesResponse> getPrices(@Query("last_update_from") long lastUpdateFrom, @Query("limit") int limit, @Query("offset") int offset);

    @POST(PATH_CASH_REGISTER_SHIFTS)
    Call<CashRegisterShiftsResponse> createShift(@Body CreateShiftRequest request);

    @POST(PATH_CASH_REGISTER_SHIFTS + "/{id}/documents")
    Call<UploadDocumentResponse> sendDocuments(@Path("id") String id, @Body UploadDocumentRequest request);

    /**
     * Unlike the other paged calls, offset comes before limit here, so positional arguments must
     * not be swapped; the two timestamps bound the shift start time.
     */
    @GET(PATH_CASH_REGISTER_SHIFTS)
    Call<List<CashRegisterShiftResponseDto>> getCashRegisterShifts(@Query("offset") int offset, @Query("limit") int limit, @Query("start_shift_from") long startTimeFrom, @Query("start_shift_to") long startTimeTo);

    /**
     * The document type filter is sent as a query parameter, and Retrofit leaves out a query
     * parameter whose value is null.
     */
    @GET(PATH_CASH_REGISTER_SHIFTS + "/{shift_id}")
    Call<List<DocumentResponseDto>> getShiftDocuments(@Path("shift_id") String id, @Query("document_type") String documentType, @Query("limit") int limit, @Query("offset") int offset );

    @GET(PATH_CASH_REGISTER_SHIFTS + "/{shift_id}/{document_id}")
    Call<DocumentRemote> getDocument(@Path("shift_id") String shiftId, @Path("document_id") String documentId);

    /**
     * The timestamp parameter is named last_update here, not last_update_from as in the item and
     * price downloads.
     */
    @GET("retail_discount")
    Call<RetailDiscountResponse> getRetailDiscount(@Query("last_update") long lastUpdate, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Each map entry becomes one query parameter, so the caller chooses the whole filter set.
     */
    @GET("counterparties/auto")
    Observable<List<CounterpartyRemote>> getCounterpartys(@QueryMap Map<String, String> options);

    @GET("survey/new")
    Call<List<SurveyResponse>> getNewSurveys(
            @Query("system_user_id") String systemUserId,
            @Query("last_update_from") long lastUpdateFrom,
            @Query("application_type") String application_type
    );

    /**
     * Marks one survey message as viewed; the request runs only when the returned Observable is
     * subscribed.
     */
    @PUT("survey/{survey_message_id}/viewed")
    Observable<SurveyResponse> putSurveyMessageViewed(@Path("survey_message_id") String surveyMessageId);

    /**
     * Sends one survey step as the JSON body, with the user id carried in the query string.
     */
    @POST("survey")
    Observable<SurveyResponse> survey(@Query("system_user_id") String systemUserId, @Body SurveyStepRequest body);

}
