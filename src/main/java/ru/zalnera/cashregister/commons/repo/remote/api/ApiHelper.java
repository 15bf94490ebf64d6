/*
 * Provides one shared access point to two remote HTTP APIs, built with Retrofit and OkHttp, and
 * also downloads JSON model files. The enum constant builds two OkHttp clients once, and the API
 * proxies are only created later, when refreshNetworkConfig receives the endpoints. The RECS
 * wrappers return an error Observable while their proxy is missing, and the RC wrappers throw
 * instead. The two download methods fetch several URLs at once on a temporary thread pool through
 * the RC client. The first result that parses is returned and the remaining tasks are cancelled.
 */
package ru.zalnera.cashregister.commons.repo.remote.api;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.CashRegisterModelDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.CashRegisterModelEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.Uom;
import ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.ApplicationTypeSurvey;
import ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.SurveyResponse;
import ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.surveyrequest.SurveyStepRequest;
import ru.zalnera.cashregister.commons.repo.local.model.LocalTimeZone;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.interceptor.SessionInterceptor;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.EndpointsHolder;
import ru.zalnera.cashregister.commons.repo.remote.request.CashRegisterCertRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.CashRegisterLoginRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.ChangePasswordRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.CreateShiftRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.LoginRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.RecoveryRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.model.DocumentRemote;
import ru.zalnera.cashregister.commons.repo.remote.request.model.FilterRoles;
import ru.zalnera.cashregister.commons.repo.remote.request.model.UploadDocumentRequest;
import ru.zalnera.cashregister.commons.repo.remote.response.AccountsChecksumResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterLoginResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterSessionResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterShiftsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegistersResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CompaniesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainCategoriesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainItemsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainSettingsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainUpdatesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.PricesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.ResultResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.RetailDiscountResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.SessionMeResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.SessionResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.UploadDocumentResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.UserAccountsResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession.CashRegisterSessionInfo;
import ru.zalnera.cashregister.commons.repo.remote.response.model.AddressDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CashRegisterShiftResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CompanyDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CounterpartyRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DivisionDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DocumentResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.User;
import ru.zalnera.cashregister.commons.utils.GsonHelper;
import ru.zalnera.cashregister.commons.utils.UrlUtils;

/**
 * The single constant is built on first access, so its constructor's preference read and database
 * query run at that moment, on whichever thread touches INSTANCE first.
 */
public enum ApiHelper {
    INSTANCE;

    /**
     * The logger comes from getClass(), so its name is the enum's class name, and the logging
     * interceptor below writes its output to it at debug level.
     */
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());
    private final PreferencesHelper preferencesHelper;
    private final OkHttpClient httpClientRecs;
    private final OkHttpClient httpClientRc;
    /**
     * Both clients share this one interceptor instance, so a level set in either builder applies
     * to the traffic of both clients.
     */
    private final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOG::debug);

    /**
     * Holds the platform's default trust managers. Index 0 is cast to X509TrustManager when each
     * client is configured, which relies on the default factory returning an X509 manager first.
     */
    final TrustManager[] trustAllCerts = defaultTrustManagers();

    /**
     * Initialising the factory with a null KeyStore makes it load the platform's default trusted
     * certificates. Checked lookup failures are rethrown unchecked, so any failure aborts enum
     * initialisation.
     */
    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    private final SSLSocketFactory sslSocketFactory;
    /**
     * Captured once at construction and handed to both session interceptors. When the DAO has no
     * stored entity, a freshly constructed empty entity is used instead of null.
     */
    private final CashRegisterModelEntity cashRegisterModelEntity;

    /**
     * The order matters here: the socket factory and the model entity must exist before the two
     * client builders run, because both builders read them. Any failure is rethrown as a
     * RuntimeException, which leaves the enum unusable.
     */
    ApiHelper() {
        preferencesHelper = PreferencesHelperProvider.get();
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            this.sslSocketFactory = sslContext.getSocketFactory();
            cashRegisterModelEntity = Optional.ofNullable(CashRegisterModelDao.getInstance().getCashRegisterModelEntity())
                    .orElse(new CashRegisterModelEntity());
        } catch (NoSuchAlgorithmException | KeyManagementException | SQLException e) {
            throw new RuntimeException(e);
        }
        // The clients are built once and reused by every later refreshNetworkConfig call, so only
        // the base URLs can change afterwards, not the timeouts or interceptors.
        httpClientRecs = getHttpClientRECS();
        httpClientRc = getHttpClientRC();
    }

    /**
     * Both fields stay null until refreshNetworkConfig runs. The wrapper methods below check for
     * null before delegating.
     */
    private CashRegisterApi recsApi;
    private RcApi rcApi;

    /**
     * Unlike the RECS wrappers, a missing RC proxy makes this getter throw IllegalStateException
     * synchronously, and every RC wrapper that goes through it inherits this behaviour.
     */
    public RcApi getRcApi() {
        if (rcApi != null) {
            return rcApi;
        } else {
            throw new IllegalStateException("Не удалось получить endpoint API_CR");
        }
    }

    /**
     * Builds the client for the RECS API, with fixed one-minute connect, read, write and
     * whole-call timeouts, HTTP/1.1 only, and a session interceptor created with its flag set to
     * false.
     */
    private OkHttpClient getHttpClientRECS() {
        try {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(this.sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.connectTimeout(1, TimeUnit.MINUTES);
            builder.readTimeout(1, TimeUnit.MINUTES);
            builder.writeTimeout(1, TimeUnit.MINUTES);
            builder.callTimeout(1, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(true);
            // The pool keeps up to 10 idle connections and evicts each one after 1 minute of
            // idleness.
            builder.connectionPool(new ConnectionPool(10, 1, TimeUnit.MINUTES));
            builder.protocols(new ArrayList<>(Collections.singleton(Protocol.HTTP_1_1)));
            // The session interceptor is added before the logging interceptor, so the logged
            // request already carries whatever headers the session interceptor adds.
            builder.addInterceptor(new SessionInterceptor(this.preferencesHelper, this.cashRegisterModelEntity, false));
            builder.pingInterval(10, TimeUnit.SECONDS);
            builder.addInterceptor(logging);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the client for the RC API and file downloads. It matches the RECS client except that
     * its timeouts come from preferences and its session interceptor gets the flag set to true.
     */
    private OkHttpClient getHttpClientRC() {
        try {

            // The preference is read as minutes, with a floor of 3. For example, "1" gives 3
            // minutes and "5" gives 5 minutes. A value that is not an integer throws
            // NumberFormatException, which the catch below wraps.
            int timeout = Math.max(Integer.parseInt(this.preferencesHelper.getNetworkTimeout()), 3);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(this.sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.connectTimeout(timeout, TimeUnit.MINUTES);
            builder.readTimeout(timeout, TimeUnit.MINUTES);
            builder.writeTimeout(timeout, TimeUnit.MINUTES);
            builder.callTimeout(timeout, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(true);
            builder.connectionPool(new ConnectionPool(10, 1, TimeUnit.MINUTES));
            builder.protocols(new ArrayList<>(Collections.singleton(Protocol.HTTP_1_1)));
            builder.addInterceptor(new SessionInterceptor(this.preferencesHelper, this.cashRegisterModelEntity, true));
            builder.pingInterval(10, TimeUnit.SECONDS);
            builder.addInterceptor(logging);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Must be called before any API wrapper is used, and can be called again to point both proxies
     * at new base URLs. Each call builds fresh Retrofit instances on top of the existing clients.
     */
    public void refreshNetworkConfig(EndpointsHolder endpointsHolder) {

        // RECS calls go through the package's RxErrorHandlingCallAdapterFactory, while the RC
        // proxy below uses the stock RxJava2 adapter, so the Observables of the two APIs pass
        // through different call adapters.
        recsApi = new Retrofit.Builder()
                .client(httpClientRecs)
                .baseUrl(endpointsHolder.getRecsEndpoint())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .build()
                .create(CashRegisterApi.class);

        rcApi = new Retrofit.Builder()
                .client(httpClientRc)
                .baseUrl(endpointsHolder.getRcEndpoint())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RcApi.class);
    }

    /**
     * Downloads every URL concurrently and returns the first body that parses into objectClass, or
     * null if none does. An InterruptedIOException, as raised by an OkHttp call timeout or by
     * cancellation, is treated as a silent miss without logging.
     */
    @Nullable
    public <T> T downloadModel(List<String> urls, Class<T> objectClass) {
        if (urls.isEmpty()) {
            return null;
        }

        // One thread per URL, so a list of 4 URLs starts 4 downloads at once. The pool is shut
        // down in the finally block.
        ExecutorService executorService = Executors.newFixedThreadPool(urls.size());
        ExecutorCompletionService<T> completionService = new ExecutorCompletionService<>(executorService);
        ArrayList<Future<T>> futures = new ArrayList<>();

        try {
            for (String url : urls) {
                // Each task returns null for a missing body or a failed parse, so one bad mirror
                // does not end the search. Only unchecked exceptions other than
                // JsonSyntaxException escape and surface as ExecutionException.
                futures.add(completionService.submit(() -> {
                    try {
                        String result = downloadFile(url);
                        if (result == null) {
                            return null;
                        }
                        return GsonHelper.INSTANCE.getGson().fromJson(result, objectClass);
                    } catch (InterruptedIOException e) {
                        return null;
                    } catch (IOException | JsonSyntaxException e) {
                        LOG.info("Failed to process update file from url {}", url, e);
                        return null;
                    }
                }));
            }

            // Takes results in completion order. For example, with URLs A, B and C, if B finishes
            // first and parses, B's value is returned even while A and C are still running.
            for (int todo = 0; todo < urls.size(); todo++) {
                Future<T> f = completionService.take();
                // Futures returned by take() have already completed, so this check only guards
                // that assumption.
                if (!f.isDone()) {
                    throw new IllegalStateException();
                }
                // A task that threw makes get() raise ExecutionException, which ends the loop and
                // returns null without waiting for the remaining tasks.
                T value = f.get();
                if (value != null) {
                    return value;
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            LOG.info("Failed to process update file from urls {} of type {}", Stream.of(urls).collect(Collectors.joining(", ")), objectClass.getCanonicalName());
        } finally {
            // Runs on every exit path. Cancelling with interruption stops the downloads still in
            // progress once a winner is found, and cancelling finished futures has no effect.
            for (Future<T> future : futures) {
                future.cancel(true);
            }
            executorService.shutdown();
        }

        return null;
    }

    /**
     * Same first-success race as downloadModel. The difference is that its tasks do not single out
     * InterruptedIOException, so timeouts and cancellations are logged along with other IO
     * failures.
     */
    @Nullable
    public <T> T downloadModelParallel(List<String> urls, Class<T> objectClass) {
        if (urls.isEmpty()) {
            return null;
        }

        // A single URL is handed to downloadModel, so that case never logs interruptions.
        if (urls.size() == 1) {
            return downloadModel(urls, objectClass);
        }

        ExecutorService executorService = Executors.newFixedThreadPool(urls.size());
        ExecutorCompletionService<T> completionService = new ExecutorCompletionService<>(executorService);
        ArrayList<Future<T>> futures = new ArrayList<>();

        try {
            for (String url : urls) {
                futures.add(completionService.submit(() -> {
                    try {
                        String result = downloadFile(url);
                        if (result == null) {
                            return null;
                        }
                        return GsonHelper.INSTANCE.getGson().fromJson(result, objectClass);
                    } catch (IOException | JsonSyntaxException e) {
                        LOG.info("Failed to process update file from url {}", url, e);
                        return null;
                    }
                }));
            }

            // Takes results in completion order, the same as downloadModel. The first non-null
            // value wins, and tasks that are cancelled later may log their interruption.
            for (int todo = 0; todo < urls.size(); todo++) {
                Future<T> f = completionService.take();
                if (!f.isDone()) {
                    throw new IllegalStateException();
                }
                T value = f.get();
                if (value != null) {
                    return value;
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            LOG.info("Failed to process update file from urls {} of type {}", Stream.of(urls).collect(Collectors.joining(", ")), objectClass.getCanonicalName());
        } finally {
            for (Future<T> future : futures) {
                future.cancel(true);
            }
            executorService.shutdown();
        }

        return null;
    }

    /**
     * Performs the download with the RC client, so the preference-driven timeouts and the RC
     * session interceptor apply to file fetches. The URL is first passed through
     * UrlUtils.prepareDownloadUrl.
     */
    @Nullable
    private String downloadFile(String url) throws IOException {
        OkHttpClient client = this.httpClientRc;

        Request request = new Request.Builder()
                .url(UrlUtils.prepareDownloadUrl(url))
                .build();

        // This is a blocking call, run on the pool thread. A non-successful HTTP status yields
        // null, so only a successful body is passed on to Gson, which may throw JsonSyntaxException.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        // OkHttp's ResponseBody.string() reads the whole body into memory and closes it, which
        // also releases the response on the success path.
        ResponseBody responseBody = response.body();
        return responseBody == null ? null : responseBody.string();
    }

    /**
     * Each RECS wrapper of this shape delegates when the proxy exists. Otherwise it returns an
     * Observable that fails on subscription rather than throwing at call time.
     */
    public Observable<ResultResponse> checkDomain(String domain) {
        if (recsApi != null) {
            return recsApi.checkDomain(domain);
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<SessionResponse> sessions() {
        if (recsApi != null) {
            return recsApi.sessions();
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<SessionMeResponse> sessionMe() {
        if (recsApi != null) {
            return recsApi.sessionMe();
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<User> getUser(String userId) {
        if (recsApi != null) {
            return recsApi.getUser(userId);
        } else {
            return getNoApiRecsError();
        }
    }

    /**
     * The three arguments are packed into one LoginRequest body, and the emitted value is typed
     * only as Object.
     */
    public @NotNull Observable<Object> login(@NotNull String domain, @NotNull String login, @NotNull String password) {
        if (recsApi != null) {
            return recsApi.login(new LoginRequest(domain, login, password));
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<List<LocalTimeZone>> getTimezones() {
        if (recsApi != null) {
            return recsApi.timezones();
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<CashRegistersResponse> getCashRegister() {
        if (recsApi != null) {
            return recsApi.getCashRegister();
        } else {
            return getNoApiRecsError();
        }
    }

    /**
     * Always requests with the fixed arguments 100, "name" and true. Callers cannot change them
     * through this wrapper.
     */
    public Observable<CompaniesResponse> getCompanies() {
        if (recsApi != null) {
            return recsApi.getCompanies(100, "name", true);
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<CompanyDetails> getCompany(String companyId) {
        if (recsApi != null) {
            return recsApi.getCompany(companyId);
        } else {
            return getNoApiRecsError();
        }
    }

    /**
     * Passes true as a third argument alongside the two ids.
     */
    public Observable<DivisionDetails> getDivision(String companyId, String divisionId) {
        if (recsApi != null) {
            return recsApi.getDivisions(companyId, divisionId, true);
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<ResultResponse> postCashRegisterByCert(CashRegisterCertRequest request) {
        if (recsApi != null) {
            return recsApi.postCashRegisterByCert(request);
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<ResultResponse> putCashRegisterByCert(String cashRegisterId, CashRegisterCertRequest request) {
        if (recsApi != null) {
            return recsApi.putCashRegisterByCert(cashRegisterId, request);
        } else {
            return getNoApiRecsError();
        }
    }

    public Observable<ResultResponse> resetPassword(RecoveryRequest request) {
        if (recsApi != null) {
            return recsApi.resetPassword(request);
        } else {
            return getNoApiRecsError();
        }
    }

    /**
     * The missing-proxy error Observable is turned into a Completable with ignoreElements, which
     * still delivers the error to subscribers.
     */
    public Completable tempPassword(String phone, String domain) {
        if (recsApi != null) {
            return recsApi.tempPassword(phone, domain);
        } else {
            return getNoApiRecsError().ignoreElements();
        }
    }

    public Completable changePassword(ChangePasswordRequest request) {
        if (recsApi != null) {
            return recsApi.changePassword(request);
        } else {
            return getNoApiRecsError().ignoreElements();
        }
    }

    /**
     * Returns an unexecuted Retrofit Call, so the caller chooses between execute and enqueue.
     * Without a proxy it throws IllegalStateException immediately instead of returning an error.
     */
    public Call<List<Uom>> getUoms() {
        if (recsApi != null) {
            return recsApi.getUoms();
        } else {
            throw new IllegalStateException("Не удалось получить endpoint API_RECS");
        }
    }

    /**
     * The RC wrappers return unexecuted Calls or cold Observables, so no request is made until the
     * caller executes or subscribes.
     */
    public Call<CashRegisterSessionResponse> getCashRegisterSession() {
        return getRcApi().getCashRegisterSession();
    }

    public Call<CashRegisterSessionInfo> getCashRegisterSessionInfo() {
        return getRcApi().getCashRegisterSessionInfo();
    }

    public Call<CashRegisterLoginResponse> cashRegisterLogin(String cashRegisterId, String signature) {
        return getRcApi().cashRegisterLogin(new CashRegisterLoginRequest(cashRegisterId, signature));
    }

    public Call<UserAccountsResponse> getUserAccounts() {
        return getRcApi().getUserAccounts();
    }

    public Call<AccountsChecksumResponse> getUserAccountsChecksum() {
        return getRcApi().getUserAccountsChecksum();
    }

    public Call<DomainUpdatesResponse> getDomainUpdates() {
        return getRcApi().getDomainUpdates();
    }

    public Call<DomainSettingsResponse> getDomainSettings() {
        return getRcApi().getDomainSettings();
    }

    public Call<DomainCategoriesResponse> getDomainCategories() {
        return getRcApi().getDomainCategories();
    }

    public Call<DomainItemsResponse> getDomainItems(long updatedFrom, int limit, int offset) {
        return getRcApi().getDomainItems(updatedFrom, limit, offset);
    }

    public Call<PricesResponse> getPrices(long updatedFrom, int limit, int offset) {
        return getRcApi().getPrices(updatedFrom, limit, offset);
    }

    public Call<CashRegisterShiftsResponse> createShift(CreateShiftRequest request) {
        return getRcApi().createShift(request);
    }

    public Call<UploadDocumentResponse> sendDocuments(String shiftId, UploadDocumentRequest request) {
        return getRcApi().sendDocuments(shiftId, request);
    }

    /**
     * Always sends the CR_ANDROID application type name, so the server is asked only for surveys
     * of that type.
     */
    public Call<List<SurveyResponse>> getNewSurveys(String user, long timestamp) {
        return getRcApi().getNewSurveys(user, timestamp, ApplicationTypeSurvey.CR_ANDROID.name());
    }

    public Observable<SurveyResponse> putSurveyMessageViewed(String surveyMessageId) {
        return getRcApi().putSurveyMessageViewed(surveyMessageId);
    }

    public Observable<SurveyResponse> survey(String userId, SurveyStepRequest answer) {
        return getRcApi().survey(userId, answer);
    }

    /**
     * This method and the next two use the rcApi field directly instead of getRcApi(), so they are
     * not covered by its IllegalStateException check.
     */
    public Call<List<CashRegisterShiftResponseDto>> getShifts(int offset, int limit, long filterStartedAtFrom, long filterStartedAtTo) {
        return this.rcApi.getCashRegisterShifts(offset, limit, filterStartedAtFrom, filterStartedAtTo);
    }

    public Call<List<DocumentResponseDto>> getShiftDocuments(String shiftId, String type, int limit, int offset) {
        return this.rcApi.getShiftDocuments(shiftId, type, limit, offset);
    }

    public Call<DocumentRemote> getDocument(String shiftId, String documentId) {
        return this.rcApi.getDocument(shiftId, documentId);
    }

    public Observable<CashRegistersResponse> getCashRegisterSerialNumber(String serialNumber) {
        if (recsApi != null) {
            return recsApi.getCashRegisterSerialNumber(serialNumber);
        } else {
            return getNoApiRecsError();
        }
    }

    /**
     * Unlike the other RECS wrappers, a missing proxy here throws IllegalArgumentException at call
     * time instead of returning an error Observable.
     */
    public Observable<AddressDto> getDivisionAddress(String addressId) {
        if (recsApi != null) {
            return recsApi.getAddress(addressId);
        } else {
            throw new IllegalArgumentException("Не удалось получить endpoint API_RECS");
        }
    }

    public Call<RetailDiscountResponse> getRetailDiscount(long updatedFrom, int limit, int offset) {
        return getRcApi().getRetailDiscount(updatedFrom, limit, offset);
    }

    /**
     * Sends the search as a query map with keys search_string, limit and offset. Numbers are
     * converted to strings, so a limit of 20 is sent as "20".
     */
    public Observable<List<CounterpartyRemote>> getCounterpartysWithFilterRoles(String searchString, int limit, int offset) {
        Map<String, String> options = new HashMap<>();
        options.put("search_string", searchString);
        options.put("limit", String.valueOf(limit));
        options.put("offset", String.valueOf(offset));
        // The role filter is always fixed to CUSTOMER under the FilterRoles.Tag key, so callers
        // only control the search text and paging.
        options.put(FilterRoles.Tag, FilterRoles.CUSTOMER.name());
        return getRcApi().getCounterpartys(options);
    }

    /**
     * A generic factory that lets the same error serve any element type. The RetrofitException is
     * marked as kind NETWORK and has no URL, response or Retrofit instance attached.
     */
    private @NotNull <T> Observable<T> getNoApiRecsError() {
        return Observable.error(
            new RetrofitException("Не удалось получить endpoint API_RECS",
                    null, null,
                    RetrofitException.Kind.NETWORK,
                    null, null
        ));
    }
}
