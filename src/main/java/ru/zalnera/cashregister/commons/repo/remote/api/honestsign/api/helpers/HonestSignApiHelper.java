package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.api.helpers;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.api.HonestSignApi;

/**
 * Holds the Retrofit client of the codes/check API. Every call passes its full URL (the host picked
 * from the CDN list), so the base URL only satisfies Retrofit. The HTTP client is the one the CDN
 * ApiHelper builds.
 */
public enum HonestSignApiHelper {
    /**
     * Enum singleton: the client is built once, when INSTANCE is first used, and then shared.
     */
    INSTANCE;

    private final HonestSignApi api;

    HonestSignApiHelper() {
        // BASE_URL comes from the HonestSignApi class in the package above, while the interface
        // created is the imported one. This builder needs ApiHelper.INSTANCE first.
        this.api = new Retrofit.Builder()
                .client(ApiHelper.INSTANCE.getHttpClientHonestSign())
                .baseUrl(ru.zalnera.cashregister.commons.repo.remote.api.honestsign.HonestSignApi.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HonestSignApi.class);
    }

    public HonestSignApi getApi() {
        return api;
    }
}
