package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.api.helpers;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.api.HonestSignApi;

/**
 * Holds the Retrofit client of the codes/check API. Every call passes its full URL (the host picked
 * from the CDN list), so the base URL only satisfies Retrofit. The client is built like the one of
 * the CDN ApiHelper: any certificate and host name is trusted, and timeouts are 300 ms.
 */
public enum HonestSignApiHelper {
    INSTANCE;

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private final HonestSignApi api;

    HonestSignApiHelper() {
        this.api = new Retrofit.Builder()
                .client(buildHttpClient())
                .baseUrl(ru.zalnera.cashregister.commons.repo.remote.api.honestsign.HonestSignApi.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HonestSignApi.class);
    }

    public HonestSignApi getApi() {
        return api;
    }

    private OkHttpClient buildHttpClient() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOG::debug);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // the API key must not end up in the logs
            logging.redactHeader("X-Api-Key");

            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true)
                    .connectTimeout(300, TimeUnit.MILLISECONDS)
                    .readTimeout(300, TimeUnit.MILLISECONDS)
                    .writeTimeout(300, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(logging)
                    .connectionPool(new ConnectionPool(5, 10, TimeUnit.MINUTES))
                    .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
