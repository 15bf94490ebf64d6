/*
 * Stand-in for the cloud back office, an outside server that cannot be had here: the RECS API
 * (the till's CashRegisterApi, served under /api/) and the CR API (its RcApi, served under
 * /api-cr/), on 127.0.0.1. State is kept in memory, seeded from stubs/backoffice-seed.json: the
 * group with its users, companies, divisions and till places, time zones, catalogue, prices,
 * discounts, payment types and counterparties. Sessions, tills registered by certificate, shifts
 * and documents are added by what the till sends. Tills are unpaid (no subscription, ban set)
 * unless a test calls subscribe() on this object in its own process.
 * Start: main(PORT [SEED_FILE]); the till finds it through network_config.json (README).
 */
package ru.zalnera.stubs.backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class BackOffice {

    public static final String SEED = "stubs/backoffice-seed.json";

    private final Gson gson = new GsonBuilder().create();
    private final HttpServer server;

    private final JsonObject seed;
    private final JsonObject domain;
    private final List<JsonObject> users = new ArrayList<>();
    /** Catalogue stamps: when the seed was loaded (the settings one also when they change). */
    private long settingsUpdate;
    private final long categoriesUpdate;
    private final long catalogUpdate;

    /** RECS session id -> logged-in user id ("" until login). */
    private final Map<String, String> sessions = new HashMap<>();
    /** CR session id -> logged-in till id ("" until login). */
    private final Map<String, String> crSessions = new HashMap<>();
    private final Map<String, Till> tills = new LinkedHashMap<>();
    private final Map<String, Shift> shifts = new LinkedHashMap<>();
    private final Map<String, String> documentShift = new HashMap<>();
    private final List<JsonObject> recoveries = new ArrayList<>();

    /** A till registered by certificate. */
    private static class Till {
        String id, companyId, divisionId, placeId, placeName;
        String certificate, manufacturer, model, serialNumber, fnNum, inn, fnExpireDate;
        X509Certificate cert;
        final List<JsonObject> subscriptions = new ArrayList<>();
    }

    private static class Shift {
        String tillId;
        JsonObject request;
        final Map<String, JsonObject> documents = new LinkedHashMap<>();
    }

    private record Reply(int status, Object body) {
    }

    public BackOffice(int port, Path seedFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        domain = seed.getAsJsonObject("domain");
        seed.getAsJsonArray("users").forEach(u -> users.add(u.getAsJsonObject()));
        settingsUpdate = categoriesUpdate = catalogUpdate = System.currentTimeMillis();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ex -> handle(ex, "/api/", false));
        server.createContext("/api-cr/", ex -> handle(ex, "/api-cr/", true));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "back-office-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    public static BackOffice start(int port, Path seedFile) throws IOException {
        BackOffice backOffice = new BackOffice(port, seedFile);
        backOffice.server.start();
        return backOffice;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackOffice backOffice = start(port, Paths.get(args.length > 1 ? args[1] : SEED));
        System.out.println("Back-office stand-in on " + backOffice.recsUrl() + " and " + backOffice.crUrl());
        System.out.println("network_config.json: " + backOffice.networkConfig());
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String recsUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public String crUrl() {
        return "http://127.0.0.1:" + port() + "/api-cr/";
    }

    /** The content of network_config.json that points the till here. */
    public String networkConfig() {
        return "{\"endpoints\":[{\"type\":\"API_RECS\",\"url\":[\"" + recsUrl() + "\"]},"
                + "{\"type\":\"API_CR\",\"url\":[\"" + crUrl() + "\"]}]}";
    }

    /** Test-only: gives a registered till a subscription (the back office's paid service). */
    public synchronized void subscribe(String tillId, String name, long expireDate, boolean syncEnabled) {
        Till till = tills.get(tillId);
        if (till == null) {
            throw new IllegalArgumentException("no till " + tillId);
        }
        JsonObject subscription = new JsonObject();
        subscription.addProperty("name", name);
        subscription.addProperty("expire_date", String.valueOf(expireDate));
        subscription.addProperty("sync_enabled", syncEnabled);
        till.subscriptions.add(subscription);
    }

    /** Test-only: the group's alcohol sale switch (alcohol_settings.alcohol_products), seen by the tills at their next sync. */
    public synchronized void setAlcoholProducts(boolean enabled) {
        seed.getAsJsonObject("alcohol_settings").addProperty("alcohol_products", enabled);
        settingsUpdate = Math.max(System.currentTimeMillis(), settingsUpdate + 1);
    }

    /** Test-only: a tax's name and rate (catalog_settings.tax_groups), seen by the tills at their next sync. */
    public synchronized void setTax(String taxId, String name, int numerator) {
        for (JsonElement group : seed.getAsJsonObject("catalog_settings").getAsJsonArray("tax_groups")) {
            for (JsonElement tax : group.getAsJsonObject().getAsJsonArray("taxes")) {
                if (tax.getAsJsonObject().get("id").getAsString().equals(taxId)) {
                    tax.getAsJsonObject().addProperty("name", name);
                    tax.getAsJsonObject().addProperty("numerator", numerator);
                }
            }
        }
        settingsUpdate = Math.max(System.currentTimeMillis(), settingsUpdate + 1);
    }

    /** The password-recovery requests received, as sent. */
    public synchronized List<JsonObject> recoveries() {
        return new ArrayList<>(recoveries);
    }

    /** The shift documents received from the tills, as sent, shift by shift in the order they came. */
    public synchronized List<JsonObject> documents() {
        List<JsonObject> result = new ArrayList<>();
        shifts.values().forEach(shift -> result.addAll(shift.documents.values()));
        return result;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex, String prefix, boolean cr) throws IOException {
        Reply reply;
        try {
            String[] path = ex.getRequestURI().getPath().substring(prefix.length()).split("/");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject body = raw.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            String session = ex.getRequestHeaders().getFirst("X-Session-Id");
            String call = ex.getRequestMethod() + " " + String.join("/", path);
            synchronized (this) {
                reply = cr ? cr(call, path, query, body, session) : recs(call, path, query, body, session);
            }
        } catch (RuntimeException e) {
            reply = error(400, "bad_request", String.valueOf(e));
        }
        byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return new Reply(status, error);
    }

    // ---- RECS ----

    private Reply recs(String call, String[] p, Map<String, String> q, JsonObject body, String session) {
        if (call.startsWith("GET noauth/domains/by_name/")) {
            if (!p[3].equalsIgnoreCase(str(domain, "name"))) {
                return error(404, "not_found", "Группа не найдена");
            }
            JsonObject result = new JsonObject();
            result.addProperty("id", str(domain, "id"));
            result.addProperty("active", true);
            return ok(result);
        }
        if (call.equals("POST sessions")) {
            String id = UUID.randomUUID().toString();
            sessions.put(id, "");
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            return ok(result);
        }
        if (call.equals("GET utils/timezones")) {
            JsonArray zones = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("time_zones")) {
                JsonObject zone = e.getAsJsonObject().deepCopy();
                String offset = ZoneId.of(str(zone, "timezoneId")).getRules().getOffset(Instant.now()).getId();
                zone.addProperty("offset", offset.equals("Z") ? "+00:00" : offset);
                zones.add(zone);
            }
            return ok(zones);
        }
        if (call.equals("POST registrations/recovery")) {
            JsonObject user = str(body, "domain") == null || !str(body, "domain").equalsIgnoreCase(str(domain, "name")) ? null
                    : str(body, "login") != null ? findUser(str(body, "login")) : findUser(str(body, "email"));
            if (user == null) {
                return error(404, "not_found", "Пользователь не найден");
            }
            recoveries.add(body);
            JsonObject result = new JsonObject();
            result.addProperty("id", str(user, "id"));
            return ok(result);
        }
        if (session == null || !sessions.containsKey(session)) {
            return error(401, "unauthorized", "Нет сессии");
        }
        if (call.equals("POST login")) {
            JsonObject user = str(body, "domain") == null || !str(body, "domain").equalsIgnoreCase(str(domain, "name")) ? null
                    : findUser(str(body, "login"));
            if (user == null || !sha256(str(body, "password")).equals(str(user, "password_hash"))) {
                return error(401, "invalid_credentials", "Неверный логин или пароль");
            }
            sessions.put(session, str(user, "id"));
            return ok(new JsonObject());
        }
        JsonObject me = userById(sessions.get(session));
        if (me == null) {
            return error(401, "unauthorized", "Вход не выполнен");
        }
        if (call.equals("GET sessions/me")) {
            JsonObject result = new JsonObject();
            result.addProperty("id", session);
            result.add("user", userRef(me));
            return ok(result);
        }
        if (call.startsWith("GET users/") && p.length == 2) {
            JsonObject user = userById(p[1]);
            return user == null ? error(404, "not_found", "Пользователь не найден") : ok(userRef(user));
        }
        if (call.equals("GET cash_registers")) {
            JsonArray items = new JsonArray();
            tills.values().stream()
                    .filter(t -> q.get("filter_serial_number") == null || q.get("filter_serial_number").equals(t.serialNumber))
                    .sorted(Comparator.comparing(t -> str(division(t.companyId, t.divisionId), "name")))
                    .forEach(t -> {
                        JsonObject item = tillRef(t);
                        item.add("division", divisionJson(division(t.companyId, t.divisionId)));
                        item.add("company", companyJson(company(t.companyId), false));
                        items.add(item);
                    });
            return ok(page(items, 0, items.size()));
        }
        if (call.equals("GET companies")) {
            JsonArray items = new JsonArray();
            seed.getAsJsonArray("companies").forEach(c -> items.add(companyJson(c.getAsJsonObject(), true)));
            return ok(page(items, 0, intOr(q.get("limit"), 100)));
        }
        if (call.startsWith("GET companies/") && p.length == 2) {
            JsonObject company = company(p[1]);
            return company == null ? error(404, "not_found", "Компания не найдена") : ok(companyJson(company, true));
        }
        if (call.startsWith("GET companies/") && p.length == 4 && p[2].equals("divisions")) {
            JsonObject division = division(p[1], p[3]);
            return division == null ? error(404, "not_found", "Подразделение не найдено") : ok(divisionJson(division));
        }
        if (call.equals("POST cash_registers/by_cert")) {
            return registerTill(new Till(), body);
        }
        if (call.startsWith("PUT cash_registers/") && p.length == 3 && p[2].equals("by_cert")) {
            Till till = tills.get(p[1]);
            return till == null ? error(404, "not_found", "Касса не найдена") : registerTill(till, body);
        }
        return error(404, "not_found", call);
    }

    private Reply registerTill(Till till, JsonObject body) {
        JsonObject divisionRef = body.getAsJsonObject("division");
        String divisionId = divisionRef == null ? null : str(divisionRef, "id");
        JsonObject company = null;
        for (JsonElement c : seed.getAsJsonArray("companies")) {
            if (division(str(c.getAsJsonObject(), "id"), divisionId) != null) {
                company = c.getAsJsonObject();
            }
        }
        if (company == null) {
            return error(404, "not_found", "Подразделение не найдено");
        }
        X509Certificate cert;
        Map<String, String> subject = new HashMap<>();
        try {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(str(body, "certificate_data").getBytes(StandardCharsets.US_ASCII)));
            cert.verify(cert.getPublicKey());
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                subject.put(rdn.getType().toUpperCase(Locale.ROOT), String.valueOf(rdn.getValue()));
            }
        } catch (Exception e) {
            return error(400, "invalid_certificate", String.valueOf(e));
        }
        if (till.id == null) {
            till.id = UUID.randomUUID().toString();
        }
        till.companyId = str(company, "id");
        till.divisionId = divisionId;
        till.placeId = str(body, "place_id");
        till.placeName = str(body, "place_name");
        till.certificate = str(body, "certificate_data");
        till.cert = cert;
        till.manufacturer = subject.getOrDefault("O", "");
        till.model = subject.getOrDefault("OU", "");
        till.serialNumber = subject.getOrDefault("CN", "");
        till.fnNum = str(body, "fn_num");
        till.inn = str(body, "inn");
        till.fnExpireDate = str(body, "fn_expire_date");
        tills.put(till.id, till);
        JsonObject result = new JsonObject();
        result.addProperty("id", till.id);
        return ok(result);
    }

    // ---- CR ----

    private Reply cr(String call, String[] p, Map<String, String> q, JsonObject body, String session) {
        if (call.equals("POST sessions")) {
            String id = UUID.randomUUID().toString();
            crSessions.put(id, "");
            JsonObject result = new JsonObject();
            result.addProperty("session_id", id);
            return ok(result);
        }
        if (session == null || !crSessions.containsKey(session)) {
            return error(401, "unauthorized", "Нет сессии");
        }
        if (call.equals("POST login")) {
            Till till = tills.get(str(body, "cash_register_id"));
            if (till == null || !signedBy(till, UUID.fromString(session), str(body, "signature"))) {
                return error(401, "unauthorized", "Подпись не принята");
            }
            crSessions.put(session, till.id);
            return ok(body);
        }
        Till till = tills.get(crSessions.get(session));
        if (till == null) {
            return error(401, "unauthorized", "Вход кассы не выполнен");
        }
        if (call.equals("GET sessions")) {
            return ok(sessionInfo(till, session));
        }
        if (call.equals("GET user_accounts/checksum")) {
            JsonObject result = new JsonObject();
            result.addProperty("value", sha256(gson.toJson(accounts())));
            return ok(result);
        }
        if (call.equals("GET user_accounts")) {
            JsonObject result = new JsonObject();
            result.addProperty("hash", sha256(gson.toJson(accounts())));
            result.add("users", accounts());
            return ok(result);
        }
        if (call.equals("GET catalog/domain/updates")) {
            JsonObject result = new JsonObject();
            result.addProperty("settings_last_update", settingsUpdate);
            result.addProperty("categories_last_update", categoriesUpdate);
            result.addProperty("catalog_last_update", catalogUpdate);
            return ok(result);
        }
        if (call.equals("GET catalog/domain/settings")) {
            return ok(settings(till));
        }
        if (call.equals("GET catalog/domain/category")) {
            JsonObject result = new JsonObject();
            result.add("categories", seed.get("categories"));
            result.add("attributes", seed.get("attributes"));
            result.addProperty("last_update", categoriesUpdate);
            return ok(result);
        }
        if (call.equals("GET catalog/domain/items")) {
            JsonArray items = new JsonArray();
            if (longOr(q.get("last_update_from"), 0) < catalogUpdate) {
                for (JsonElement e : seed.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    item.remove("prices");
                    items.add(item);
                }
            }
            JsonObject result = new JsonObject();
            result.add("items", slice(items, intOr(q.get("offset"), 0), intOr(q.get("limit"), 100)));
            result.addProperty("last_update", catalogUpdate);
            return ok(result);
        }
        if (call.equals("GET price_list")) {
            JsonArray lines = new JsonArray();
            if (longOr(q.get("last_update_from"), 0) < catalogUpdate) {
                for (JsonElement e : seed.getAsJsonArray("items")) {
                    JsonObject line = new JsonObject();
                    line.addProperty("catalog_item_id", str(e.getAsJsonObject(), "id"));
                    line.addProperty("last_update", catalogUpdate);
                    JsonArray prices = new JsonArray();
                    for (JsonElement price : e.getAsJsonObject().getAsJsonArray("prices")) {
                        JsonObject copy = price.getAsJsonObject().deepCopy();
                        copy.addProperty("catalog_item_id", str(e.getAsJsonObject(), "id"));
                        prices.add(copy);
                    }
                    line.add("prices", prices);
                    lines.add(line);
                }
            }
            JsonObject result = new JsonObject();
            result.add("priceLines", slice(lines, intOr(q.get("offset"), 0), intOr(q.get("limit"), 100)));
            result.addProperty("last_update_date", catalogUpdate);
            return ok(result);
        }
        if (call.equals("GET retail_discount")) {
            JsonArray discounts = new JsonArray();
            if (longOr(q.get("last_update"), 0) < catalogUpdate) {
                for (JsonElement e : seed.getAsJsonArray("discounts")) {
                    JsonArray divisions = e.getAsJsonObject().getAsJsonArray("divisions");
                    boolean forTill = divisions.isEmpty();
                    for (JsonElement d : divisions) {
                        forTill |= till.divisionId.equals(str(d.getAsJsonObject(), "id"));
                    }
                    if (forTill) {
                        discounts.add(e);
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("discounts", slice(discounts, intOr(q.get("offset"), 0), intOr(q.get("limit"), 100)));
            result.addProperty("last_update_date", catalogUpdate);
            return ok(result);
        }
        if (call.equals("POST cash_register_shifts")) {
            String id = str(body, "id");
            if (id == null) {
                return error(400, "bad_request", "Нет id смены");
            }
            if (shifts.containsKey(id)) {
                return error(409, "already_exists", "Смена уже есть");
            }
            Shift shift = new Shift();
            shift.tillId = till.id;
            shift.request = body;
            shifts.put(id, shift);
            return ok(new JsonObject());
        }
        if (call.startsWith("POST cash_register_shifts/") && p.length == 3 && p[2].equals("documents")) {
            Shift shift = shifts.get(p[1]);
            if (shift == null || !shift.tillId.equals(till.id)) {
                return error(404, "not_found", "Смена не найдена");
            }
            JsonArray errors = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("documents")) {
                JsonObject document = e.getAsJsonObject();
                String id = str(document, "id");
                if (id == null || documentShift.containsKey(id)) {
                    JsonObject message = new JsonObject();
                    message.addProperty("id", id);
                    message.addProperty("code", id == null ? "bad_request" : "already_exists");
                    message.addProperty("message", id == null ? "Нет id документа" : "Документ уже есть");
                    errors.add(message);
                } else {
                    shift.documents.put(id, document);
                    documentShift.put(id, p[1]);
                }
            }
            JsonObject result = new JsonObject();
            result.add("error_messages", errors);
            return ok(result);
        }
        if (call.equals("GET cash_register_shifts")) {
            long from = longOr(q.get("start_shift_from"), Long.MIN_VALUE);
            long to = longOr(q.get("start_shift_to"), Long.MAX_VALUE);
            JsonArray result = new JsonArray();
            shifts.entrySet().stream()
                    .filter(s -> s.getValue().tillId.equals(till.id))
                    .map(s -> shiftJson(s.getKey(), s.getValue()))
                    .filter(s -> s.get("start_date").getAsLong() >= from && s.get("start_date").getAsLong() <= to)
                    .sorted(Comparator.comparingLong(s -> s.get("start_date").getAsLong()))
                    .forEach(result::add);
            return ok(slice(result, intOr(q.get("offset"), 0), intOr(q.get("limit"), 30)));
        }
        if (call.startsWith("GET cash_register_shifts/")) {
            Shift shift = shifts.get(p[1]);
            if (shift == null || !shift.tillId.equals(till.id)) {
                return error(404, "not_found", "Смена не найдена");
            }
            if (p.length == 3) {
                JsonObject document = shift.documents.get(p[2]);
                return document == null ? error(404, "not_found", "Документ не найден") : ok(document);
            }
            JsonArray result = new JsonArray();
            for (JsonObject d : shift.documents.values()) {
                if (q.get("document_type") == null || q.get("document_type").equals(str(d, "type"))) {
                    JsonObject document = new JsonObject();
                    document.addProperty("id", str(d, "id"));
                    document.addProperty("date", millis(str(d, "date")));
                    document.addProperty("ext_date", millis(str(d, "ext_date")));
                    document.addProperty("number", str(d, "number"));
                    document.addProperty("ext_number", str(d, "ext_number"));
                    document.addProperty("author_id", str(d, "author_id"));
                    document.addProperty("type", str(d, "type"));
                    document.addProperty("amount", d.has("amount") ? d.get("amount").getAsLong() : 0);
                    result.add(document);
                }
            }
            return ok(slice(result, intOr(q.get("offset"), 0), intOr(q.get("limit"), 30)));
        }
        if (call.equals("GET counterparties/auto")) {
            String search = q.getOrDefault("search_string", "").toLowerCase(Locale.ROOT);
            String role = q.get("filter_roles");
            JsonArray found = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("counterparties")) {
                JsonObject c = e.getAsJsonObject();
                boolean matches = (str(c, "name") + " " + str(c, "inn") + " " + str(c, "email")).toLowerCase(Locale.ROOT).contains(search);
                if (matches && (role == null || c.getAsJsonArray("roles").contains(new JsonPrimitive(role)))) {
                    JsonObject copy = c.deepCopy();
                    copy.remove("roles");
                    found.add(copy);
                }
            }
            return ok(slice(found, intOr(q.get("offset"), 0), intOr(q.get("limit"), 10)));
        }
        if (call.equals("GET survey/new")) {
            return ok(new JsonArray());
        }
        return error(404, "not_found", call);
    }

    private JsonObject sessionInfo(Till till, String session) {
        long now = System.currentTimeMillis();
        boolean paid = till.subscriptions.stream().anyMatch(s -> Long.parseLong(str(s, "expire_date")) > now);
        JsonObject register = new JsonObject();
        register.addProperty("id", till.id);
        register.addProperty("model", till.model);
        register.addProperty("serial_number", till.serialNumber);
        register.addProperty("tax_mode", latestTaxMode(company(till.companyId)));
        JsonArray subscriptions = new JsonArray();
        till.subscriptions.forEach(subscriptions::add);
        JsonObject info = new JsonObject();
        info.addProperty("session_id", session);
        info.addProperty("lifetime", 3600);
        info.add("cash_register", register);
        info.add("subscriptions", subscriptions);
        info.addProperty("ban", !paid);
        info.add("auto_synch_interval", seed.get("auto_synch_interval"));
        info.add("auto_synch_interval_wo_subscription", seed.get("auto_synch_interval_wo_subscription"));
        info.addProperty("yapay", false);
        return info;
    }

    private JsonObject settings(Till till) {
        JsonObject company = company(till.companyId);
        JsonObject result = new JsonObject();
        result.add("catalog_settings", seed.get("catalog_settings"));
        result.add("alcohol_settings", seed.get("alcohol_settings"));
        result.add("payment_types", seed.get("payment_types"));
        result.add("company_tax_modes", company.get("tax_modes"));
        result.add("division_tax_modes", division(till.companyId, till.divisionId).get("special_tax_modes"));
        result.addProperty("last_update", settingsUpdate);
        return result;
    }

    private JsonArray accounts() {
        JsonArray accounts = new JsonArray();
        for (JsonObject user : users) {
            JsonObject account = user.deepCopy();
            account.remove("roles");
            accounts.add(account);
        }
        return accounts;
    }

    private JsonObject shiftJson(String id, Shift shift) {
        JsonObject start = shift.request.getAsJsonObject("start_document");
        JsonObject end = shift.documents.values().stream()
                .filter(d -> "CASHREGISTER_END_SHIFT".equals(str(d, "type"))).findFirst().orElse(null);
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("count", shift.documents.size());
        result.addProperty("number", str(shift.request, "number"));
        result.addProperty("ext_number", str(shift.request, "ext_number"));
        result.addProperty("start_date", start == null ? 0 : millis(str(start, "date")));
        result.addProperty("ext_start_date", start == null ? 0 : millis(str(start, "ext_date")));
        result.addProperty("end_date", end == null ? 0 : millis(str(end, "date")));
        result.addProperty("ext_end_date", end == null ? 0 : millis(str(end, "ext_date")));
        return result;
    }

    /** Checks the CR login: SHA256withRSA over the 16 bytes of the session UUID, by the till's certificate. */
    private static boolean signedBy(Till till, UUID session, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(till.cert.getPublicKey());
            verifier.update(ByteBuffer.allocate(16)
                    .putLong(session.getMostSignificantBits())
                    .putLong(session.getLeastSignificantBits())
                    .array());
            return signature != null && verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- seed lookups and JSON shapes ----

    /** By login, e-mail or phone (the till sends a phone login as its 10 digits). */
    private JsonObject findUser(String login) {
        if (login == null) {
            return null;
        }
        for (JsonObject user : users) {
            String phone = str(user, "phone") == null ? "" : str(user, "phone").replaceAll("\\D", "");
            if (login.equalsIgnoreCase(str(user, "login")) || login.equalsIgnoreCase(str(user, "email"))
                    || (!phone.isEmpty() && phone.endsWith(login) && login.length() == 10)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userById(String id) {
        return users.stream().filter(u -> str(u, "id").equals(id)).findFirst().orElse(null);
    }

    private static JsonObject userRef(JsonObject user) {
        JsonObject result = new JsonObject();
        result.addProperty("id", str(user, "id"));
        result.add("roles", user.get("roles"));
        result.addProperty("time_zone", str(user, "time_zone"));
        result.addProperty("name", str(user, "name"));
        result.addProperty("login", str(user, "login"));
        return result;
    }

    private JsonObject company(String id) {
        for (JsonElement c : seed.getAsJsonArray("companies")) {
            if (str(c.getAsJsonObject(), "id").equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject division(String companyId, String id) {
        JsonObject company = company(companyId);
        if (company != null) {
            for (JsonElement d : company.getAsJsonArray("divisions")) {
                if (str(d.getAsJsonObject(), "id").equals(id)) {
                    return d.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject companyJson(JsonObject company, boolean withDivisions) {
        JsonObject requisites = new JsonObject();
        requisites.addProperty("inn", str(company, "inn"));
        requisites.addProperty("kpp", str(company, "kpp"));
        JsonObject organization = new JsonObject();
        organization.add("legal_requisites", requisites);
        organization.add("tax_modes", company.get("tax_modes"));
        JsonObject result = new JsonObject();
        result.addProperty("id", str(company, "id"));
        result.addProperty("name", str(company, "name"));
        result.add("organization", organization);
        JsonArray divisions = new JsonArray();
        if (withDivisions) {
            company.getAsJsonArray("divisions").forEach(d -> divisions.add(divisionJson(d.getAsJsonObject())));
        }
        result.add("divisions", divisions);
        return result;
    }

    private JsonObject divisionJson(JsonObject division) {
        JsonArray registers = new JsonArray();
        tills.values().stream().filter(t -> t.divisionId.equals(str(division, "id"))).forEach(t -> registers.add(tillRef(t)));
        JsonObject result = new JsonObject();
        result.addProperty("id", str(division, "id"));
        result.addProperty("name", str(division, "name"));
        result.addProperty("kpp", str(division, "kpp"));
        result.add("cash_registers", registers);
        result.add("cash_register_places", division.get("places"));
        return result;
    }

    private static JsonObject tillRef(Till till) {
        JsonObject place = new JsonObject();
        place.addProperty("id", till.placeId);
        place.addProperty("name", till.placeName);
        JsonObject result = new JsonObject();
        result.addProperty("id", till.id);
        result.addProperty("serial_number", till.serialNumber);
        result.add("place", place);
        return result;
    }

    private static String latestTaxMode(JsonObject company) {
        JsonObject latest = null;
        for (JsonElement e : company.getAsJsonArray("tax_modes")) {
            if (latest == null || e.getAsJsonObject().get("start_date").getAsLong() > latest.get("start_date").getAsLong()) {
                latest = e.getAsJsonObject();
            }
        }
        return latest == null ? null : str(latest, "tax_mode");
    }

    private static JsonObject page(JsonArray all, int offset, int limit) {
        JsonObject result = new JsonObject();
        result.addProperty("offset", offset);
        result.addProperty("total", all.size());
        result.add("items", slice(all, offset, limit));
        return result;
    }

    private static JsonArray slice(JsonArray all, int offset, int limit) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && i < offset + limit; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOr(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static long longOr(String value, long fallback) {
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
    }

    private static long millis(String date) {
        return date == null ? 0 : Instant.parse(date).toEpochMilli();
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
