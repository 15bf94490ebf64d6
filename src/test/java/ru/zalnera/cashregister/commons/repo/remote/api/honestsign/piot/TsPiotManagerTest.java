/*
 * Tests TsPiotManager against a local HTTP server that records each request body and replies with
 * whatever JSON the test last set. Preferences are replaced by a proxy so the manager can be built
 * without real settings. A new server starts on a free port before each test and stops after it. A
 * fully sellable code gives a Success event; a blocked code, a sold code and a top-level error
 * reply each give a different outcome.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.exception.MarkingSubscribeError;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.CheckCisEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TsPiotManagerTest {

    /**
     * A sellable code's flags; tests build the other cases by replacing one flag in this text.
     */
    private static final String SELLABLE = "\"found\":true,\"sold\":false,\"valid\":true,\"verified\":true,"
            + "\"utilised\":true,\"realizable\":true,\"isBlocked\":false";

    /**
     * Set by the test thread and read by the server's thread, which is why both are atomic
     * references.
     */
    private final AtomicReference<String> reply = new AtomicReference<>();
    private final AtomicReference<String> request = new AtomicReference<>();
    private HttpServer server;
    private TsPiotManager manager;

    @BeforeEach
    void startService() throws Exception {
        // Only the app version and the token are read, both strings.
        PreferencesHelperProvider.set((PreferencesHelper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PreferencesHelper.class}, (proxy, method, args) -> null));
        // Port 0 lets the system pick a free port, read back below for the manager's base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/codes/check", exchange -> {
            // Kept so a test can assert exactly what the manager sent.
            request.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The manager must post to api/v1/codes/check under this base, the only path the server
        // answers.
        manager = new TsPiotManager("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterEach
    void stopService() {
        // A delay of 0 stops the server at once, before the next test starts its own.
        server.stop(0);
    }

    private CheckCisEvent check(String codeFlags) {
        // One code response inside codesResponse; reqId, reqTimestamp, inst and version are the
        // parts the success tag is built from.
        reply.set("{\"codesResponse\":[{\"code\":0,\"reqId\":\"r-1\",\"reqTimestamp\":1700,\"inst\":\"i-1\",\"version\":\"2\","
                + "\"codes\":[{\"cis\":\"0104600000000000215abc\"," + codeFlags + "}]}]}");
        // blockingGet waits on the test thread for the whole HTTP round trip.
        return manager.checkCis("0104600000000000215abc").blockingGet();
    }

    @Test
    void aSellableCodeGivesTag1265AndTheMrpOfTheAnswer() {
        CheckCisEvent event = check(SELLABLE + ",\"mrp\":15000");

        CheckCisEvent.Success success = assertInstanceOf(CheckCisEvent.Success.class, event);
        // The four answer fields in order: r-1, 1700, i-1 and 2 become
        // UUID=r-1&Time=1700&Inst=i-1&Ver=2.
        assertEquals("UUID=r-1&Time=1700&Inst=i-1&Ver=2", success.tag1265);
        assertEquals(15000, success.mrp);
        // Only the cis is sent for the code; the recorded body doubles as the failure message.
        assertTrue(request.get().contains("\"codes\":[{\"cis\":\"0104600000000000215abc\"}]"), request.get());
    }

    @Test
    void aBlockedCodeIsBlockedByOgvASoldOneFailsAndAnErrorReplyGoesToTheLocalModule() {
        // A blocked code is not thrown as an error; it maps to its own event type.
        assertInstanceOf(CheckCisEvent.BlockedByOGV.class, check(SELLABLE.replace("\"isBlocked\":false", "\"isBlocked\":true")));

        // A sold code makes blockingGet throw, with the MarkingSubscribeError as the cause,
        // carrying the same 10006 as in the DTO test.
        RuntimeException sold = assertThrows(RuntimeException.class, () -> check(SELLABLE.replace("\"sold\":false", "\"sold\":true")));
        assertEquals(10006, assertInstanceOf(MarkingSubscribeError.class, sold.getCause()).code);

        // An error reply with code and message at the top level and no codesResponse.
        reply.set("{\"code\":503,\"message\":\"ФН не подключён\"}");
        CheckCisEvent.Error error = assertInstanceOf(CheckCisEvent.Error.class, manager.checkCis("x").blockingGet());
        assertEquals(503, error.code);
        // Such a reply comes back as an event rather than an exception, with goToLm set.
        assertTrue(error.goToLm);
    }
}
