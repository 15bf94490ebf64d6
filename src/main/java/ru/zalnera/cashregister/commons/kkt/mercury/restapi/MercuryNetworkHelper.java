package ru.zalnera.cashregister.commons.kkt.mercury.restapi;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP-клиент для работы с Mercury
 */
public interface MercuryNetworkHelper<T> {

    /**
     * Shared by implementations that have no logger of their own, such as ApiHelper12.
     */
    Logger LOG = LoggerFactory.getLogger(MercuryNetworkHelper.class);

    /**
     * OkHttp клиент
     *
     * @return OkHttp клиент
     */
    OkHttpClient getHttpClient();

    /**
     * Внутренний Retrofit API на основе OkHttp
     *
     * @return Retrofit API
     */
    T getApi();

    /**
     * Пересоздать Retrofit API на основе текущего HTTP-клиента.
     */
    void refreshNetworkConfig();

}
