/*
 * Declares, as a Retrofit interface, the HTTP endpoints of a local cash register service: status,
 * shift open and close, reports, reprint, fiscal receipts, text printing, and cash in or out. Each
 * method only builds a Retrofit Call. Nothing is sent until the caller executes or enqueues it.
 * Request bodies and replies are converted by whatever converter the Retrofit instance was built
 * with. Every path begins with a slash, so Retrofit resolves it against the host root of the base
 * URL.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose.CycleCloseRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleopen.CycleOpenRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox.Cashbox;
import ru.zalnera.cashregister.commons.kkt.mercury.model.fDoc.FiscaDocument;
import ru.zalnera.cashregister.commons.kkt.mercury.model.reportx.ResponseReportX;
import ru.zalnera.cashregister.commons.kkt.mercury.request.check.CheckRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.request.plaintext.PrintRichTextRequest;
import ru.zalnera.cashregister.commons.kkt.mercury.request.text.TextRequest;

public interface MercuryApi extends Api {
    /**
     * Default host: port 8088 on the same machine.
     */
    String BASE_URL = "http://localhost:8088";
    String TEST_URL = "http://test.example:58088";

    @GET("/cashboxstatus.json")
    Call<Cashbox> getCashboxStatus();

    /**
     * The print=1 query is part of the annotation, so callers cannot change it per call. The same
     * holds for the other fixed print flags below.
     */
    @POST("/cycleopen.json?print=1")
    Call<FiscaDocument> openShift(@Body CycleOpenRequest request);

    @POST("/cycleclose.json?print=1")
    Call<FiscaDocument> closeShift(@Body CycleCloseRequest request);

    @GET("/reprintlastcheck.json")
    Call<FiscaDocument> reprintLastCheck();

    @GET("/calcreport.json?print=1")
    Call<FiscaDocument> getReport();

    @GET("/xreport.json?print=1")
    Call<ResponseReportX> getXReport();

    /**
     * Same endpoint as getXReport, differing only in sending print=0 instead of print=1.
     */
    @GET("/xreport.json?print=0")
    Call<ResponseReportX> getXReportHiden();

    /**
     * Unlike the shift and report calls, the fiscal receipt request carries no print flag in its
     * path.
     */
    @POST("/fiscalcheck.json")
    Call<FiscaDocument> check(@Body CheckRequest request);

    @POST("/printtext.json")
    Call<ResponseReportX> print(@Body TextRequest request);

    @POST("/printrichtext.json")
    Call<ResponseReportX> printrichtext(@Body PrintRichTextRequest request);

    /**
     * encoded=true inserts the value's text without percent-encoding. A long renders as digits
     * with an optional minus sign, which need none. Because sum is a primitive, it is always sent.
     */
    @GET("/payout.json")
    Call<ResponseReportX> payout(@Query(value = "sum", encoded = true) long sum);

    /**
     * Same shape as payout: one required sum parameter and a ResponseReportX reply.
     */
    @GET("/introduction.json")
    Call<ResponseReportX> introduction(@Query(value = "sum", encoded = true) long sum);
}
