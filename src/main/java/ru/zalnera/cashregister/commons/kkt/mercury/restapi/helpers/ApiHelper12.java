/*
 * Enum singleton like ApiHelper, but for MercuryApi12, with longer timeouts, a different Basic
 * user name and two body converters. It logs through the LOG constant inherited from
 * MercuryNetworkHelper. The constructor builds one OkHttp client, stores it, and then builds the
 * Retrofit API on it through refreshNetworkConfig().
 */
package ru.zalnera.cashregister.commons.kkt.mercury.restapi.helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ru.zalnera.cashregister.commons.kkt.mercury.restapi.MercuryNetworkHelper;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury.MercuryApi12;

public enum ApiHelper12 implements MercuryNetworkHelper<MercuryApi12> {
    INSTANCE;


    private final OkHttpClient httpClient;
    private MercuryApi12 mercuryApi;
    /**
     * Field initializers run before the constructor body, so this Gson exists by the time the
     * constructor calls refreshNetworkConfig(). It writes characters such as < and & literally
     * rather than as unicode escapes, and it indents its output.
     */
    private final Gson gson = new GsonBuilder()
        .disableHtmlEscaping()
        .setPrettyPrinting()
        .create();

    ApiHelper12() {
        this.httpClient = getHttpClient();
        refreshNetworkConfig();
    }

    @Override
    public OkHttpClient getHttpClient() {
        try {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOG::debug);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            // callTimeout caps the whole call at 300 seconds, including any resend after
            // authentication, while the other three timeouts each limit a single phase.
            return builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .callTimeout(300, TimeUnit.SECONDS)
                .authenticator((Route route, Response response) -> {
                    String credential = Credentials.basic("su", "99");
                    return response.request().newBuilder()
                        .header("Authorization", credential)
                        .build();
                })
                .retryOnConnectionFailure(false)
                .addInterceptor(logging)
                .build();

        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public MercuryApi12 getApi() {
        if (mercuryApi != null) {
            return mercuryApi;
        }
        throw new IllegalStateException(
            "Не удалось получить endpoint API_CR"
        );
    }

    @Override
    public void refreshNetworkConfig() {
        // Retrofit asks converter factories in the order they were added, and the Gson factory
        // accepts any type, so the scalars factory must be added before it to handle String
        // bodies.
        mercuryApi = new Retrofit.Builder()
            .client(httpClient)
            .baseUrl("http://localhost:8088")
            // The print body goes out as plain text; the JSON bodies through Gson.
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(MercuryApi12.class);
    }
}
