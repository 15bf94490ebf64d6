package ru.zalnera.cashregister.commons.repo.remote.api;

import org.junit.jupiter.api.Test;

import java.net.ServerSocket;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class RxErrorHandlingCallAdapterFactoryTest {

    /**
     * The registration screens show "wrong group/login" only for an HTTP refusal and the network
     * text otherwise. FirstRunTest meets the HTTP refusal but never an unreachable server, so only
     * here would that come out as an HTTP error.
     */
    @Test
    void anUnreachableServerIsANetworkErrorWhichFirstRunNeverMeets() throws Exception {
        int port;
        // Binding port 0 takes a free port. Closing the socket leaves nothing listening there, so
        // the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Completable.blockingGet returns the error rather than throwing it, and returns null on
        // success, which would fail the instance check below.
        Throwable error = recsApi("http://127.0.0.1:" + port + "/api/").checkDomain("unknown").ignoreElements().blockingGet();
        assertEquals(RetrofitException.Kind.NETWORK, assertInstanceOf(RetrofitException.class, error).getKind());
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
}
