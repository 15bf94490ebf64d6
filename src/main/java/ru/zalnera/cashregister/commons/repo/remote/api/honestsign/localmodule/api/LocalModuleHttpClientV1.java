package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.api;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of {@link LocalModuleApiV1}, and for {@link LocalModuleHttpClientV2}
 * that of V2. The local module runs on the till itself and listens on its default port 5995; the
 * API paths are absolute.
 */
public final class LocalModuleHttpClientV1 {

    /**
     * The trailing slash is required, because Retrofit rejects a base URL whose path does not end
     * in "/".
     */
    public static final String BASE_URL = "http://localhost:5995/";

    private static final Logger LOG = LoggerFactory.getLogger(LocalModuleHttpClientV1.class);

    private LocalModuleHttpClientV1() {
    }

    public static LocalModuleApiV1 create() {
        return create(LocalModuleApiV1.class);
    }

    /**
     * Each call builds a new OkHttpClient, so clients created separately share no connections.
     */
    static <T> T create(Class<T> api) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOG::debug)
                .setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api);
    }
}
