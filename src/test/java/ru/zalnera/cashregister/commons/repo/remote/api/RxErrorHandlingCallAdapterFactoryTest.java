package ru.zalnera.cashregister.commons.repo.remote.api;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class RxErrorHandlingCallAdapterFactoryTest {

    /**
     * The registration screens show "wrong group/login" only for an HTTP refusal and the network
     * text otherwise, so the two failures must come out as different kinds.
     */
    @Test
    void aRefusedCallIsAnHttpErrorAndAnUnreachableServerANetworkError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        CashRegisterApi api = recsApi("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        try {
            assertEquals(RetrofitException.Kind.HTTP, failureOf(api).getKind());
        } finally {
            server.stop(0);
        }
        assertEquals(RetrofitException.Kind.NETWORK, failureOf(api).getKind());
    }

    /** Built as ApiHelper.refreshNetworkConfig builds the RECS API. */
    private static CashRegisterApi recsApi(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .build()
                .create(CashRegisterApi.class);
    }

    private static RetrofitException failureOf(CashRegisterApi api) {
        Throwable error = api.checkDomain("unknown").ignoreElements().blockingGet();
        return assertInstanceOf(RetrofitException.class, error);
    }
}
