/*
 * Checks how UtmHelper.registerV4 posts a V4 cheque and reads the reply, using an in-process HTTP
 * server on a loopback port. Before each test the server starts with a handler that records the
 * posted body in posted and answers with whatever reply holds. A UtmHelper is then built with the
 * server's address, and the server stops after each test. Each test sets reply first, then calls
 * sell, then checks the request and the parsed UtmRegistration.
 */
package ru.zalnera.cashregister.commons.egais.utils;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.zalnera.cashregister.commons.egais.model.Utm;
import ru.zalnera.cashregister.commons.egais.model.UtmRegistration;
import ru.zalnera.cashregister.commons.egais.model.v4.CateringV4;
import ru.zalnera.cashregister.commons.egais.model.v4.ChequeV4;
import ru.zalnera.cashregister.commons.egais.model.v4.ContentV4;
import ru.zalnera.cashregister.commons.egais.model.v4.DocumentV4;
import ru.zalnera.cashregister.commons.egais.model.v4.DocumentsV4;
import ru.zalnera.cashregister.commons.egais.model.v4.HeaderV4;
import ru.zalnera.cashregister.commons.egais.model.v4.OwnerV4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtmHelperTest {

    /**
     * Atomic because the server's handler thread writes and reads these while the test thread sets
     * and checks them; reply must be set before sell, as the handler calls getBytes on it.
     */
    private final AtomicReference<String> reply = new AtomicReference<>();
    private final AtomicReference<String> posted = new AtomicReference<>();
    private HttpServer server;
    private UtmHelper utmHelper;

    @BeforeEach
    void startUtm() throws Exception {
        // Port 0 lets the OS pick a free port, read back through getAddress, so no fixed port has
        // to be free.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/opt/in/ChequeV4", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length, so the client reads the whole
            // reply.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String date = UtmHelper.getUtmDateString();
        utmHelper = new UtmHelper(new Utm(1, "http://127.0.0.1:" + server.getAddress().getPort(), "7700000000", "770001001",
                "ООО Ромашка", "Москва", Utm.Usage.FULLY, date, "00106700000001"));
    }

    @AfterEach
    void stopUtm() {
        server.stop(0);
    }

    private UtmRegistration sell() {
        HeaderV4 header = new HeaderV4(UtmHelper.getUtmDateString(), "00106700000001", 5, 7, "Продажа");
        ContentV4 content = new ContentV4(Collections.singletonList(new CateringV4("22N00001", "4600000000000", "350.00", 500)));
        DocumentsV4 documents = new DocumentsV4();
        documents.setOwner(new OwnerV4("030000000001"));
        documents.setDocument(new DocumentV4(new ChequeV4("01", header, content)));
        // 5L and 7L are the values the first test expects back from getShift and getNumber as "5"
        // and "7".
        return utmHelper.registerV4(documents, 5L, 7L);
    }

    @Test
    void aSaleIsPostedAsAnXmlFileAndTheUtmsLinkAndSignAreKept() {
        reply.set("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
                + "<A><url>https://check.egais.ru?id=abc</url><sign>3045AB</sign><ver>2</ver></A>");

        UtmRegistration registration = sell();

        // The cheque goes as a form part named xml_file, and the owner id set in sell must appear
        // in the posted body.
        assertTrue(posted.get().contains("name=\"xml_file\""), posted.get());
        assertTrue(posted.get().contains("030000000001"), posted.get());
        assertTrue(registration.isSuccessful());
        assertEquals("https://check.egais.ru?id=abc", registration.getUrlResponse().getUrl());
        assertEquals("3045AB", registration.getUrlResponse().getSign());
        assertEquals("5", registration.getShift());
        assertEquals("7", registration.getNumber());
    }

    @Test
    void aRefusalOfTheUtmMakesTheRegistrationFailWithItsReason() {
        // The reply has no url or sign, only an error text; the expected reason is that text
        // without its "Error: " prefix.
        reply.set("<A><error>Error: Чек уже зарегистрирован</error><ver>2</ver></A>");

        UtmRegistration registration = sell();

        assertFalse(registration.isSuccessful());
        assertEquals("Чек уже зарегистрирован", registration.getError());
    }
}
