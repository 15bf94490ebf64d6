/*
 * Enum singleton that builds, once, the OkHttp client and the Retrofit MercuryApi used for
 * requests to a local service on port 8088. The constructor first sets the logger, then builds the
 * client, then calls refreshNetworkConfig(), which creates the API on that stored client, and
 * getApi() hands that API out.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.restapi.helpers;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zalnera.cashregister.commons.kkt.mercury.restapi.MercuryNetworkHelper;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury.MercuryApi;

public enum ApiHelper implements MercuryNetworkHelper<MercuryApi> {

    INSTANCE;

    private final Logger LOG;
    private final OkHttpClient httpClient;
    private MercuryApi mercuryApi;

    ApiHelper() {
        // This must come first: getHttpClient() binds LOG::debug, and a method reference on a null
        // receiver throws a NullPointerException.
        this.LOG = LoggerFactory.getLogger(getClass());
        this.httpClient = getHttpClient();
        refreshNetworkConfig();
    }

    @Override
    public OkHttpClient getHttpClient() {
        // Each call makes a new client; only the one built in the constructor is kept in
        // httpClient and used by Retrofit.
        try {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOG::debug);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            return builder.connectTimeout(15, TimeUnit.SECONDS)
                          .readTimeout(60, TimeUnit.SECONDS)
                          .writeTimeout(60, TimeUnit.SECONDS)
                          .authenticator((Route route, Response response) -> {
                              // OkHttp calls this authenticator after a 401 response and resends
                              // the request with a Basic Authorization header.
                              String credential = Credentials.basic("99", "99");
                              return response.request().newBuilder()
                                             .header("Authorization", credential)
                                             .build();
                          })
                          .retryOnConnectionFailure(false)
                          .addInterceptor(logging)
                          .build();

        }
        catch (Exception e) {
            // When thrown from the enum constructor, this makes initialization of the enum class
            // itself fail.
            throw new RuntimeException(e);
        }
    }

    @Override
    public MercuryApi getApi() {
        if (mercuryApi != null) {
            return mercuryApi;
        }
        throw new IllegalStateException(
            "Не удалось получить endpoint API_CR"
        );
    }

    @Override
    public void refreshNetworkConfig() {
        mercuryApi = new Retrofit.Builder()
            .client(httpClient)
            .baseUrl("http://localhost:8088")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MercuryApi.class);
    }
}
