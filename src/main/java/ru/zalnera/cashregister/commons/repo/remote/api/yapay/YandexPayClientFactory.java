package ru.zalnera.cashregister.commons.repo.remote.api.yapay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.annotations.Nullable;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Фабрика для создания и хранения экземпляра Retrofit-клиента {@link YandexPayApi}.
 * <p>
 * Используется для взаимодействия с платёжной системой YandexPay.
 * <p>
 * Позволяет задать базовый URL API и получить настроенный экземпляр интерфейса
 * {@link YandexPayApi}. Поддерживает ленивое создание и кэширование клиента.
 */
public class YandexPayClientFactory {

    private static final Logger LOG = LoggerFactory.getLogger(YandexPayClientFactory.class);
    private static final Object LOCK = new Object();

    /**
     * All API instances share one client and its connection pool. A base URL change rebuilds only
     * the Retrofit layer.
     */
    private static final OkHttpClient OK_HTTP_CLIENT = buildDefaultClient();
    /**
     * These fields are volatile so the unlocked read in getApi sees the latest value. Writes
     * happen only under LOCK.
     */
    private static volatile String currentBaseUrl;
    private static volatile YandexPayApi currentApi;

    private YandexPayClientFactory() {
    }

    /**
     * Обновляет базовый URL API.
     * <p>
     * Если новый URL совпадает с предыдущим и экземпляр API уже создан,
     * повторное создание не выполняется.
     * </p>
     *
     * @param newBaseUrl новый базовый URL (может быть {@code null} или пустым)
     */
    public static void updateBaseUrl(@Nullable String newBaseUrl) {
        // A null or blank URL clears both fields. getApi then throws IllegalStateException until a
        // real URL is set.
        if (newBaseUrl == null || newBaseUrl.trim().isEmpty()) {
            synchronized (LOCK) {
                currentBaseUrl = null;
                currentApi = null;
            }
            return;
        }

        synchronized (LOCK) {
            // Endpoint paths are relative, like "s1/accounts", so Retrofit needs a base URL that
            // ends with "/".
            String baseUrl = newBaseUrl.endsWith("/") ? newBaseUrl : newBaseUrl + "/";
            // The same URL keeps the cached instance. Callers that already hold an older instance
            // keep using its old URL.
            if (baseUrl.equals(currentBaseUrl) && currentApi != null) {
                return;
            }
            currentBaseUrl = baseUrl;
            currentApi = createApiInternal(baseUrl);
        }
    }

    /**
     * Возвращает текущий экземпляр API.
     * <p>
     * Если API пока не создан, создаёт его по текущему {@code baseUrl}.
     * </p>
     *
     * @return настроенный экземпляр {@link YandexPayApi}
     * @throws IllegalStateException если {@code baseUrl} не был задан
     */
    public static YandexPayApi getApi() {
        // Fast path without the lock. The null check is repeated under LOCK so only one thread
        // creates the instance.
        YandexPayApi api = currentApi;
        if (api != null) {
            return api;
        }
        synchronized (LOCK) {
            if (currentApi == null) {
                if (currentBaseUrl == null) {
                    throw new IllegalStateException("YandexPayApi is not initialized: baseUrl is null");
                }
                currentApi = createApiInternal(currentBaseUrl);
            }
            return currentApi;
        }
    }

    private static OkHttpClient buildDefaultClient() {
        try {
            // Важно: используем LOG::debug, чтобы не логировать на info/warn
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOG::debug)
                    .setLevel(HttpLoggingInterceptor.Level.BODY);
            // Токены авторизации не должны попадать в лог
            logging.redactHeader("User-Token");
            logging.redactHeader("Api-Key");

            return new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(logging)
                    .connectionPool(new ConnectionPool(5, 10, TimeUnit.MINUTES))
                    .build();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create OkHttpClient for YandexPay", e);
        }
    }

    private static YandexPayApi createApiInternal(String baseUrl) {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(BigDecimal.class, new LenientBigDecimalAdapter())
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OK_HTTP_CLIENT)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(YandexPayApi.class);
    }

}
