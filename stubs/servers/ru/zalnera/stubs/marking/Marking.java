/*
 * Stand-ins for the marking (Честный знак) services the till checks marks with, which cannot be
 * had here:
 * - the local module ЛМ ЧЗ that runs on the till (LocalModuleHttpClientV1/V2, fixed at
 *   http://localhost:5995/): GET status, POST init and POST cis/outCheck under /api/v1 and /api/v2;
 * - TS PIOT that runs on the till (TsPiotManager, fixed at http://localhost:5996/): POST
 *   api/v1/codes/check and GET api/v1/info;
 * - CRPT's true-api (the till's HONEST_SIGN_URL, -Dru.zalnera.cashregister.honest_sign_url): the
 *   CDN info call (GET /api/v4/true-api/cdn/info) with which the settings screen checks the CRPT
 *   token and the till finds its check hosts, which lists this server as the one host; that host's
 *   GET cdn/health/check; and POST codes/check, the online check of a sale's mark.
 * All answer from stubs/marking-marks.json: the token CRPT issued, the marks and whether each is
 * blocked and its MRC. The local module answers checks only once it was initialised with that
 * token. Start: main([DATA_FILE [CDN_PORT]]).
 */
package ru.zalnera.stubs.marking;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Marking {

    public static final String DATA = "stubs/marking-marks.json";
    public static final int LOCAL_MODULE_PORT = 5995;
    public static final int TS_PIOT_PORT = 5996;

    private final Gson gson = new GsonBuilder().create();
    private final JsonObject data;
    private final List<JsonObject> marks = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final HttpServer cdn;

    /** The token the local module was initialised with, null until then. */
    private String localModuleToken;
    private long lastSync;

    private Marking(int localModulePort, int tsPiotPort, int cdnPort, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("marks").forEach(m -> marks.add(m.getAsJsonObject()));
        HttpServer localModule = server(localModulePort);
        localModule.createContext("/api/", ex -> handle(ex, this::localModule));
        HttpServer tsPiot = server(tsPiotPort);
        tsPiot.createContext("/api/", ex -> handle(ex, this::tsPiot));
        cdn = server(cdnPort);
        cdn.createContext("/api/", ex -> handle(ex, this::cdn));
    }

    /**
     * The local module and TS PIOT on their ports (localhost, where the program calls them), the
     * CRPT CDN and check host on cdnPort (0: any free port).
     */
    public static Marking start(int localModulePort, int tsPiotPort, int cdnPort, Path dataFile) throws IOException {
        Marking marking = new Marking(localModulePort, tsPiotPort, cdnPort, dataFile);
        marking.servers.forEach(HttpServer::start);
        return marking;
    }

    public static void main(String[] args) throws IOException {
        Path dataFile = Paths.get(args.length > 0 ? args[0] : DATA);
        Marking marking = start(LOCAL_MODULE_PORT, TS_PIOT_PORT, args.length > 1 ? Integer.parseInt(args[1]) : 0, dataFile);
        System.out.println("Local module on http://localhost:" + LOCAL_MODULE_PORT + "/, TS PIOT on http://localhost:"
                + TS_PIOT_PORT + "/, CRPT CDN and check host on " + marking.cdnUrl());
    }

    public void stop() {
        servers.forEach(s -> s.stop(0));
    }

    /** CRPT (the CDN and its check host) goes down; the local module and TS PIOT stay. */
    public void stopCrpt() {
        cdn.stop(0);
    }

    /** The CDN base address, as the program's HONEST_SIGN_URL takes it. */
    public String cdnUrl() {
        return "http://127.0.0.1:" + cdn.getAddress().getPort();
    }

    private HttpServer server(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "marking-stand-in");
            t.setDaemon(true);
            return t;
        }));
        servers.add(server);
        return server;
    }

    // ---- local module ----

    private synchronized Reply localModule(String call, JsonObject body, HttpExchange ex) {
        String[] p = call.split(" ", 2);
        String path = p[1];
        boolean v1 = path.startsWith("/api/v1/");
        if (!v1 && !path.startsWith("/api/v2/")) {
            return error(404, "Не найдено");
        }
        String operation = p[0] + " " + path.substring("/api/v1/".length());
        switch (operation) {
            case "GET status": {
                JsonObject status = new JsonObject();
                status.addProperty("status", localModuleToken == null ? "NOT_CONFIGURED" : "READY");
                status.addProperty("lastSync", lastSync);
                status.addProperty("operationMode", "ACTIVE");
                return new Reply(200, status);
            }
            case "POST init": {
                String token = body.has("token") && !body.get("token").isJsonNull() ? body.get("token").getAsString() : null;
                if (!str(data, "token").equals(token)) {
                    return error(401, "Токен не принят ГИС МТ");
                }
                localModuleToken = token;
                lastSync = System.currentTimeMillis();
                return new Reply(200, null);
            }
            case "POST cis/outCheck": {
                if (localModuleToken == null) {
                    return error(409, "Локальный модуль не инициализирован");
                }
                JsonObject lm = data.getAsJsonObject("local_module");
                JsonObject result = new JsonObject();
                JsonArray codes = new JsonArray();
                for (JsonElement e : body.getAsJsonArray("cis_list")) {
                    // V1 sends the codes as strings, V2 as {"cis": ...}
                    String cis = v1 ? e.getAsString() : e.getAsJsonObject().get("cis").getAsString();
                    JsonObject mark = find(cis);
                    if (mark == null) {
                        continue;
                    }
                    JsonObject code = new JsonObject();
                    code.addProperty("cis", cis);
                    code.addProperty("gtin", str(mark, "gtin"));
                    code.addProperty("isBlocked", mark.get("blocked").getAsBoolean());
                    if (v1) {
                        code.addProperty("printView", str(mark, "code"));
                        code.addProperty("isGreyGtin", false);
                    } else if (!mark.get("mrp").isJsonNull()) {
                        code.addProperty("mrp", mark.get("mrp").getAsInt());
                    }
                    codes.add(code);
                }
                result.addProperty("code", codes.size() == 0 ? 404 : 0);
                result.addProperty("description", codes.size() == 0 ? "Код не найден" : "ok");
                result.addProperty("reqId", UUID.randomUUID().toString());
                result.addProperty("reqTimestamp", System.currentTimeMillis());
                result.addProperty("inst", str(lm, "inst"));
                result.addProperty("version", str(lm, "version"));
                result.add("codes", codes);
                JsonArray results = new JsonArray();
                results.add(result);
                JsonObject reply = new JsonObject();
                reply.add("results", results);
                return new Reply(200, reply);
            }
            default:
                return error(404, "Не найдено");
        }
    }

    // ---- TS PIOT ----

    private Reply tsPiot(String call, JsonObject body, HttpExchange ex) {
        JsonObject piot = data.getAsJsonObject("ts_piot");
        switch (call) {
            case "GET /api/v1/info": {
                JsonObject info = new JsonObject();
                for (String key : new String[]{"tspiotId", "kktSerial", "fnSerial", "kktInn", "codesCheckTimeout"}) {
                    info.add(key, piot.get(key));
                }
                return new Reply(200, info);
            }
            case "POST /api/v1/codes/check": {
                JsonObject result = new JsonObject();
                JsonArray codes = new JsonArray();
                for (JsonElement e : body.getAsJsonArray("codes")) {
                    codes.add(checked(e.getAsJsonObject().get("cis").getAsString()));
                }
                result.addProperty("code", 0);
                result.addProperty("description", "ok");
                result.add("codes", codes);
                result.addProperty("reqId", UUID.randomUUID().toString());
                result.addProperty("reqTimestamp", System.currentTimeMillis());
                // TS PIOT answers from its own copy of the register while CRPT cannot be reached
                result.addProperty("isCheckedOffline", true);
                result.addProperty("inst", str(piot, "inst"));
                result.addProperty("version", str(piot, "version"));
                JsonArray results = new JsonArray();
                results.add(result);
                JsonObject reply = new JsonObject();
                reply.add("codesResponse", results);
                return new Reply(200, reply);
            }
            default:
                return error(404, "Не найдено");
        }
    }

    // ---- CRPT CDN ----

    private Reply cdn(String call, JsonObject body, HttpExchange ex) {
        if (!str(data, "token").equals(ex.getRequestHeaders().getFirst("X-Api-Key"))) {
            return error(401, "Неверный токен");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("description", "ok");
        switch (call) {
            case "GET /api/v4/true-api/cdn/info": {
                // this server is the one check host
                JsonObject host = new JsonObject();
                host.addProperty("host", cdnUrl());
                JsonArray hosts = new JsonArray();
                hosts.add(host);
                reply.add("hosts", hosts);
                return new Reply(200, reply);
            }
            case "GET /api/v4/true-api/cdn/health/check":
                // The time is always 0 here, whereas a real CRPT CDN host reports its measured
                // average response time, from which the fastest host is picked.
                reply.addProperty("avgTimeMs", 0);
                return new Reply(200, reply);
            case "POST /api/v4/true-api/codes/check": {
                JsonArray codes = new JsonArray();
                for (JsonElement e : body.getAsJsonArray("codes")) {
                    codes.add(checked(e.getAsString()));
                }
                reply.add("codes", codes);
                reply.addProperty("reqId", UUID.randomUUID().toString());
                reply.addProperty("reqTimestamp", System.currentTimeMillis());
                return new Reply(200, reply);
            }
            default:
                return error(404, "Не найдено");
        }
    }

    // ---- common ----

    /**
     * A code's state in the register, as TS PIOT and CRPT's codes/check give it: an unknown code
     * is not found, a known one may be sold unless it is blocked.
     */
    private JsonObject checked(String cis) {
        JsonObject mark = find(cis);
        JsonObject code = new JsonObject();
        code.addProperty("cis", cis);
        code.addProperty("found", mark != null);
        code.addProperty("valid", mark != null);
        code.addProperty("verified", mark != null);
        code.addProperty("utilised", mark != null);
        code.addProperty("realizable", mark != null);
        code.addProperty("sold", false);
        code.addProperty("grayZone", false);
        code.addProperty("isBlocked", mark != null && mark.get("blocked").getAsBoolean());
        if (mark != null) {
            code.addProperty("gtin", str(mark, "gtin"));
            code.addProperty("printView", str(mark, "code"));
            if (!mark.get("mrp").isJsonNull()) {
                code.addProperty("mrp", mark.get("mrp").getAsInt());
            }
        }
        return code;
    }

    /**
     * The mark whose code begins with the CIS sent, group separators taken out: the local module
     * gets the CIS alone, TS PIOT and CRPT the whole code.
     */
    private JsonObject find(String cis) {
        String plain = cis.replace("\u001d", "");
        return marks.stream().filter(m -> !plain.isEmpty() && str(m, "code").startsWith(plain)).findFirst().orElse(null);
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private interface Handler {
        Reply handle(String call, JsonObject body, HttpExchange ex);
    }

    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("description", message);
        return new Reply(status, error);
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        Reply reply;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject body = raw.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            reply = handler.handle(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), body, ex);
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e));
        }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1);
            ex.close();
            return;
        }
        byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
