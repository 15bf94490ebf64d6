/*
 * Declares, as a Retrofit interface, the versioned api012/v1 endpoints of the same kind of cash
 * register service, with a distinct request or response type per operation. Besides shifts,
 * status, reports, receipts and cash movements, it adds login, counters, loading and saving the
 * Ofd config, label checks, reprinting of not-printed documents and printing by template name.
 * Every path carries the full /api012/v1 prefix and starts with a slash, so Retrofit resolves it
 * against the host root. Optional flags are boxed Integer or Long parameters, and Retrofit leaves
 * a query parameter out of the URL when its value is null.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose.CycleCloseRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleopen.CycleOpenRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck.LabelCheckRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept.ReceptRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.saveofdcfg.SaveOfdCfgRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus.CashBoxStatusResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashmovement.CashMovementResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleclose.CycleCloseResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cyclecounters.CycleCountersResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleopen.CycleOpenResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.fscounters.FsCountersResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.LabelCheckResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.login.LoginResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.print.PrintResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.recept.ReceiptResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.saveofdcfg.SaveOfdCfgResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.xreport.XReportResponse;

public interface MercuryApi12 extends Api {
    /**
     * Same default host as MercuryApi; the version prefix lives in each path, not here.
     */
    String BASE_URL = "http://localhost:8088";
    String TEST_URL = "http://test.example:58088/api012/v1";

    @GET("/api012/v1/cashboxstatus.json")
    Call<CashBoxStatusResponse> getCashboxStatus();

    @POST("/api012/v1/cycleopen.json")
    Call<CycleOpenResponse> openShift(@Body CycleOpenRequest request);

    /**
     * Passing null for brief omits the parameter from the URL; the body is sent regardless.
     */
    @POST("/api012/v1/cycleclose.json")
    Call<CycleCloseResponse> closeShift(@Query("brief") Integer brief, @Body CycleCloseRequest request);

    @GET("/api012/v1/login.json")
    Call<LoginResponse> login();

    /**
     * silent=1 is fixed in the annotation, unlike receipt and xreport, where silent is a
     * caller-supplied parameter.
     */
    @GET("/api012/v1/cyclecounters.json?silent=1")
    Call<CycleCountersResponse> cycleCounters();

    @GET("/api012/v1/fscounters.json")
    Call<FsCountersResponse> fsCounters();

    /**
     * Reads the config with the same response type that saveOfdCfg returns, so one model covers
     * both directions.
     */
    @GET("/api012/v1/loadofdcfg.json")
    Call<SaveOfdCfgResponse> loadOfdCfg();

    @POST("/api012/v1/saveofdcfg.json")
    Call<SaveOfdCfgResponse> saveOfdCfg(@Body SaveOfdCfgRequest request);

    /**
     * A GET with no body that answers with the same ReceiptResponse type as receipt.
     */
    @GET("/api012/v1/printnotprinted.json")
    Call<ReceiptResponse> printnotprinted();

    /**
     * silent may be null, in which case the parameter is left out of the URL.
     */
    @POST("/api012/v1/receipt.json")
    Call<ReceiptResponse> receipt(@Query("silent") Integer silent, @Body ReceptRequest request);

    @POST("/api012/v1/labelcheck.json")
    Call<LabelCheckResponse> labelcheck(@Body LabelCheckRequest request);

    /**
     * name becomes part of the path, for example "slip" gives /api012/v1/print/slip.bb. The text
     * body is sent as it is, as plain text.
     */
    @POST("/api012/v1/print/{name}.bb")
    Call<PrintResponse> print(@Path("name") String name, @Body String text);

    /**
     * silent is the only parameter; null sends the request with no query string at all.
     */
    @GET("/api012/v1/xreport.json")
    Call<XReportResponse> xreport(@Query("silent") Integer silent);

    /**
     * cash is boxed, so a null value drops the parameter instead of failing.
     */
    @GET("/api012/v1/introduction.json")
    Call<CashMovementResponse> introduction(@Query("cash") Long cash);

    /**
     * Same shape as introduction: one optional cash parameter and a CashMovementResponse reply.
     */
    @GET("/api012/v1/payout.json")
    Call<CashMovementResponse> payout(@Query("cash") Long cash);

}
