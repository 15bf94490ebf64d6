/*
 * An enum singleton that builds one OkHttpClient and, from it, a Retrofit HonestSignApi, then
 * wraps two CDN calls as RxJava Singles. Field initialisers run before the constructor body, so
 * the trust managers and the logging interceptor exist by the time the constructor uses them. The
 * constructor loads preferences, creates the SSL socket factory, reads the cash register entity,
 * builds the client and finally builds the service. Each public call takes a host URL, appends a
 * fixed path and returns the Retrofit response body. If no service exists, it returns an error
 * Single instead.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign;

import com.annimon.stream.Optional;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Single;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.CashRegisterModelDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.CashRegisterModelEntity;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.RetrofitException;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.CdnInfoResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.CdnLifeResponseDto;

public enum ApiHelper {
    INSTANCE;

    private final String baseUrl = "https://honestsign.com/";
    /**
     * The trust managers are filled in before the constructor runs, and the constructor's SSL
     * context depends on them.
     */
    final TrustManager[] trustAllCerts = defaultTrustManagers();

    /**
     * Returns the platform default trust managers, built from the system key store because the
     * KeyStore argument is null.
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
    /**
     * This field must stay declared above logging, because LOG::debug reads LOG when the
     * interceptor is created.
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private final OkHttpClient httpClientHonestSign;
    private final PreferencesHelper preferencesHelper;
    private final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOG::debug);
    private final CashRegisterModelEntity cashRegisterModelEntity;
    private final SSLSocketFactory sslSocketFactory;
    /**
     * The field is not final because refreshNetworkConfig replaces it. Callers check it for null
     * before use.
     */
    private HonestSignApi honestSignApi;

    /**
     * Any checked failure is rethrown as a RuntimeException, which makes first access to the enum
     * fail.
     */
    ApiHelper() {
        this.preferencesHelper = PreferencesHelperProvider.get();
        try {
            // Passing null key managers means no client certificate is offered, and server trust
            // comes from trustAllCerts.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
            // If the DAO returns null, a new empty entity is used instead.
            cashRegisterModelEntity = Optional.ofNullable(CashRegisterModelDao.getInstance().getCashRegisterModelEntity()).orElse(new CashRegisterModelEntity());
        } catch (NoSuchAlgorithmException | KeyManagementException | SQLException e) {
            throw new RuntimeException(e);
        }
        // The client must be built before refreshNetworkConfig, because the Retrofit builder reads
        // httpClientHonestSign and would otherwise get null.
        this.httpClientHonestSign = this.getHttpClientHonestSign();
        this.refreshNetworkConfig();
    }

    /**
     * Throws an error instead of returning null.
     */
    public HonestSignApi getHonestSignApi() {
        if (honestSignApi != null) {
            return honestSignApi;
        } else throw new IllegalStateException("Не удалось получить endpoint API_CR");
    }

    /**
     * Each call builds a new client, but every client shares the one logging interceptor, so its
     * level and redaction apply to all of them.
     */
    public OkHttpClient getHttpClientHonestSign() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The first trust manager is cast to X509TrustManager. If it is another type, the
            // ClassCastException is wrapped by the catch below.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            this.logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // the API key must not end up in the logs
            this.logging.redactHeader("X-Api-Key");
            // Connect, read and write each have a 300 ms limit. With retries turned off, a slow or
            // failed connection comes back as an error at once.
            builder.connectTimeout(300, TimeUnit.MILLISECONDS);
            builder.readTimeout(300, TimeUnit.MILLISECONDS);
            builder.writeTimeout(300, TimeUnit.MILLISECONDS);
            builder.addInterceptor(logging);
            builder.retryOnConnectionFailure(false);
            builder.addInterceptor(logging);
            // The pool keeps up to 5 idle connections, each for up to 10 minutes.
            builder.connectionPool(new ConnectionPool(5, 10, TimeUnit.MINUTES));
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gson converts the bodies, and the RxJava2 adapter lets HonestSignApi methods return Single.
     */
    public void refreshNetworkConfig() {
        this.honestSignApi = new Retrofit.Builder()
                .client(httpClientHonestSign)
                .baseUrl(HonestSignApi.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HonestSignApi.class);
    }

    public Single<CdnInfoResponseDto> getCdnInfo(String url, String header) {
        if (honestSignApi != null) {
            return honestSignApi.getCdnInfo(url + "/api/v4/true-api/cdn/info", header).map(Response::body);
        }
        return getNoApiRecsError();
    }


    public Single<CdnLifeResponseDto> cdnHealthCheck(String url, String apiKey) {
        if (honestSignApi != null) {
            // Works like getCdnInfo but uses the health-check path and passes apiKey as the header
            // argument.
            return honestSignApi.cdnHealthCheck(url + "/api/v4/true-api/cdn/health/check", apiKey).map(Response::body);
        }
        return getNoApiRecsError();
    }

    /**
     * The method is generic so that both Single types can share it. It reports the NETWORK kind
     * with no URL, response or cause.
     */
    private <T> Single<T> getNoApiRecsError() {
        return Single.error(new RetrofitException("Не удалось получить endpoint HonestSign", null, null, RetrofitException.Kind.NETWORK, null, null));
    }
}
