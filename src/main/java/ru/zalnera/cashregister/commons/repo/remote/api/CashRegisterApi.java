/*
 * Declares the Retrofit endpoints of the cash register back end, whose relative paths resolve
 * against the base URL of whichever Retrofit instance creates the interface. Most methods return
 * Observable through an RxJava call adapter, so a request runs when the stream is subscribed. The
 * Completable methods report only success or failure. The Call methods send nothing until the
 * caller executes or enqueues them.
 */
package ru.zalnera.cashregister.commons.repo.remote.api;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import ru.zalnera.cashregister.commons.repo.local.db.model.Uom;
import ru.zalnera.cashregister.commons.repo.local.model.LocalTimeZone;
import ru.zalnera.cashregister.commons.repo.remote.request.CashRegisterCertRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.ChangePasswordRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.LoginRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.RecoveryRequest;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegistersResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CompaniesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.ResultResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.SessionMeResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.SessionResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.model.AddressDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CompanyDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DivisionDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.User;

public interface CashRegisterApi {

    /**
     * Retrofit URL-encodes the name and puts it into the {name} path segment.
     */
    @GET("noauth/domains/by_name/{name}")
    Observable<ResultResponse> checkDomain( @Path("name") String name );

    @POST("sessions")
    Observable<SessionResponse> sessions();

    @GET("sessions/me")
    Observable<SessionMeResponse> sessionMe();

    @GET("users/{user}")
    Observable<User> getUser( @Path("user") String userId );

    /**
     * Gson serialises the body, and the reply is typed Object, so it is not mapped to any model
     * class.
     */
    @POST("login")
    Observable<Object> login(@Body LoginRequest request );

    @GET("utils/timezones")
    Observable<List<LocalTimeZone>> timezones();

    /**
     * The sort parameters are fixed in the path string, so every call asks for cash registers
     * ordered by division, ascending.
     */
    @GET("cash_registers?sort_by=division&sort_order=asc")
    Observable<CashRegistersResponse> getCashRegister();

    @GET("cash_registers")
    Observable<CashRegistersResponse> getCashRegisterSerialNumber(@Query("filter_serial_number") String serialNumber);

    /**
     * Primitive parameters are always sent, e.g. limit 50, sort "name" and true give
     * ?limit=50&sort_by=name&avoid_data_access_rules=true.
     */
    @GET("companies")
    Observable<CompaniesResponse> getCompanies( @Query("limit") int limit,
                                                @Query("sort_by") String sort,
                                                @Query("avoid_data_access_rules") boolean avoidRules );

    @GET("companies/{company}")
    Observable<CompanyDetails> getCompany( @Path("company") String companyId );

    @GET("companies/{company}/divisions/{division}")
    Observable<DivisionDetails> getDivisions( @Path("company") String companyId,
                                              @Path("division") String divisionId,
                                              @Query("avoid_data_access_rules") boolean avoidRules );

    @POST("cash_registers/by_cert")
    Observable<ResultResponse> postCashRegisterByCert(@Body CashRegisterCertRequest body );

    /**
     * Uses the same body type as the POST above, but sends PUT to a URL that carries the register
     * id.
     */
    @PUT("cash_registers/{id}/by_cert")
    Observable<ResultResponse> putCashRegisterByCert(@Path("id") String id, @Body CashRegisterCertRequest body);

    @POST("registrations/recovery")
    Observable<ResultResponse> resetPassword( @Body RecoveryRequest body );

    /**
     * Phone and domain travel as query parameters, not in a body, and any response body is
     * ignored.
     */
    @POST("registrations/temp_password")
    Completable tempPassword( @Query("phone") String phone, @Query("domain") String domain );

    @PUT("users/me/password")
    Completable changePassword( @Body ChangePasswordRequest body );

    /**
     * Returns a plain Call, which the caller runs with execute() or enqueue().
     */
    @GET("uoms")
    Call<List<Uom>> getUoms();

    @GET
    Call<ResponseBody> getUpdateFile( @Url String file);


    @GET( "address/{addressId}" )
    Observable<AddressDto> getAddress( @Path( "addressId" ) String addressId );
}
