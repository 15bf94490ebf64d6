/*
 * Stand-in for the Mercury "ККМ Онлайн" service of a НЕВА-01-Ф fiscal register, the device's own
 * HTTP JSON API that the till (commons/kkt/mercury) always reaches at http://localhost:8088. It
 * serves the older API the till tries first (/cashboxstatus.json, /cycleopen.json,
 * /cycleclose.json, /fiscalcheck.json, /xreport.json, /reprintlastcheck.json, /printtext.json,
 * /introduction.json, /payout.json); once that answers, the till never calls the /api012/v1 one.
 * Requests must carry Basic credentials (password 99), which the till sends on the 401 challenge.
 * The register keeps in memory its shift (state, number, opening time), the fiscal document and
 * receipt numbers, the shift counters (sales and refunds with their cash and card parts,
 * corrections, cash in and out), the cash in the drawer and the pages it printed; every answer is
 * computed from them and from the request. Sums are in kopecks. The register's INN is the system
 * property "stubs.kkt.inn" (7700000000 when it is not set), as with the driver stand-ins.
 * Start: main([PORT]) (8088 by default, the address the till calls).
 */
package ru.zalnera.stubs.mercury;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class Mercury {

    public static final int PORT = 8088;

    static final int ERROR_BAD_REQUEST = 1;
    static final int ERROR_SHIFT_CLOSED = 16;
    static final int ERROR_SHIFT_EXPIRED = 22;
    static final int ERROR_PAYMENT_SUM = 43;
    static final int ERROR_NOT_ENOUGH_CASH = 44;
    static final int ERROR_SHIFT_OPEN = 156;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private static final int[] PAYMENT_TAGS = {1031, 1081, 1215, 1216, 1217};

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;

    private final String serial = "0000000000071234";
    private final String fsNumber = "9961440300071234";
    private final String regNumber = "0007123456012345";
    private final String inn = System.getProperty("stubs.kkt.inn", "7700000000");
    /**
     * The drive's expiry is always 36 months after this object is made, whereas a real fiscal
     * drive reports the fixed date stored in it.
     */
    private final LocalDate fsExpires = LocalDate.now().plusMonths(36);

    /**
     * The shift state, the document and receipt numbers, the counters and the drawer cash live
     * only in this object. Each start begins with a closed shift and every number at zero. A real
     * fiscal drive keeps its shift open across a power-off and keeps its document numbers rising
     * over its whole life.
     */
    private boolean cycleOpen;
    private int cycleNumber;
    private OffsetDateTime cycleOpened;
    private int docNumber;
    private int lastCheckNumber;
    private int checkInCycle;
    private OffsetDateTime lastDocDt = OffsetDateTime.now();
    private long cash;
    private final Totals sales = new Totals();
    private final Totals refunds = new Totals();
    private int corrections;
    private int introductions;
    private long introductionsSum;
    private int payouts;
    private long payoutsSum;
    private JsonObject lastDocument;
    /**
     * Printing here adds the document's JSON text, or a text page's lines, to this list instead of
     * putting them on paper. printed() hands back a copy of the list.
     */
    private final List<String> printed = new ArrayList<>();

    /** Receipts of one kind in the shift: how many, and their sums by cash and by card. */
    private static class Totals {
        int count;
        long total, cash, card;

        void clear() {
            count = 0;
            total = cash = card = 0;
        }
    }

    /** A refusal the register answers with a non-zero result. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public Mercury(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpContext context = server.createContext("/", this::handle);
        context.setAuthenticator(new BasicAuthenticator("KKM Online") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return "99".equals(password);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mercury-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    public static Mercury start(int port) throws IOException {
        Mercury mercury = new Mercury(port);
        mercury.server.start();
        return mercury;
    }

    public static void main(String[] args) throws IOException {
        Mercury mercury = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Mercury ККМ Онлайн stand-in (НЕВА-01-Ф, INN " + mercury.inn + ") on http://localhost:" + mercury.port());
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The pages the register printed (text documents), in order. */
    public synchronized List<String> printed() {
        return new ArrayList<>(printed);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject body = raw.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                reply = answer(call, query, body);
            }
            if (reply == null) {
                status = 404;
                reply = new JsonObject();
            }
        } catch (RuntimeException e) {
            reply = document(refused(new Refusal(ERROR_BAD_REQUEST, "Неверный формат запроса: " + e.getMessage())));
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return query;
    }

    private JsonObject answer(String call, Map<String, String> query, JsonObject body) {
        switch (call) {
            case "GET /cashboxstatus.json":
                return cashboxStatus();
            case "POST /cycleopen.json":
                return document(run(() -> openCycle(body)));
            case "POST /cycleclose.json":
                return document(run(() -> closeCycle(body)));
            case "POST /fiscalcheck.json":
                return document(run(() -> check(body.getAsJsonObject("document"))));
            case "GET /xreport.json":
                return document(run(() -> xReport("1".equals(query.get("print")))));
            case "GET /reprintlastcheck.json":
                return document(run(this::reprintLastCheck));
            case "POST /printtext.json":
                return document(run(() -> printText(body.getAsJsonObject("document"))));
            case "GET /introduction.json":
                return document(run(() -> cashMovement(Long.parseLong(query.get("sum")), true)));
            case "GET /payout.json":
                return document(run(() -> cashMovement(Long.parseLong(query.get("sum")), false)));
            default:
                return null;
        }
    }

    private interface Command {
        JsonObject run() throws Refusal;
    }

    /** The command's document, or the refusal as the register reports it. */
    private static JsonObject run(Command command) {
        try {
            JsonObject document = command.run();
            document.addProperty("result", 0);
            return document;
        } catch (Refusal refusal) {
            return refused(refusal);
        }
    }

    private static JsonObject refused(Refusal refusal) {
        JsonObject document = new JsonObject();
        document.addProperty("result", refusal.code);
        JsonObject message = new JsonObject();
        message.addProperty("resultDescription", refusal.getMessage());
        document.add("message", message);
        return document;
    }

    private static JsonObject document(JsonObject document) {
        JsonObject reply = new JsonObject();
        reply.addProperty("protocol", 1);
        reply.addProperty("version", "1.0");
        reply.add("document", document);
        return reply;
    }

    // ---- the register ----

    private JsonObject cashboxStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("modelstr", "НЕВА-01-Ф");
        status.addProperty("model", 1);
        status.addProperty("serial", serial);
        status.addProperty("fsNumber", fsNumber);
        status.addProperty("regNumber", regNumber);
        status.addProperty("userInn", inn);
        status.addProperty("userName", "ООО Ромашка");
        status.addProperty("paymentPlace", "Торговый зал");
        status.addProperty("paymentAddress", "г. Москва");
        status.addProperty("fnsSite", "www.nalog.ru");
        status.addProperty("fSfDfVersion", 1);
        status.addProperty("fdfVersion", 1);
        status.addProperty("dt", DATE.format(OffsetDateTime.now()));
        status.addProperty("cycleNumber", cycleNumber);
        status.addProperty("cycleOpened", cycleOpened == null ? "" : DATE.format(cycleOpened));
        status.addProperty("lastCheckNumber", lastCheckNumber);
        status.addProperty("cash", cash);
        status.addProperty("introductions", introductions);
        status.addProperty("introductionsSum", introductionsSum);
        status.addProperty("payouts", payouts);
        status.addProperty("payoutsSum", payoutsSum);
        JsonObject fs = new JsonObject();
        fs.addProperty("fsNumber", fsNumber);
        fs.addProperty("phase", 3);
        fs.addProperty("cycleIsOpen", cycleOpen ? 1 : 0);
        fs.addProperty("lastDocNumber", docNumber);
        fs.addProperty("lastDocDt", DATE.format(lastDocDt));
        JsonObject lifeTime = new JsonObject();
        lifeTime.addProperty("expirationDt", fsExpires.toString());
        lifeTime.addProperty("availableRegistrations", 11);
        lifeTime.addProperty("completedRegistrations", 1);
        fs.add("lifeTime", lifeTime);
        JsonObject transport = new JsonObject();
        // the OFD takes every document as it is made
        transport.addProperty("offlineDocsCount", 0);
        transport.addProperty("state", 0);
        fs.add("transport", transport);
        status.add("fsStatus", fs);
        JsonObject reply = new JsonObject();
        reply.addProperty("protocol", 1);
        reply.addProperty("version", "1.0");
        reply.add("cashboxStatus", status);
        return reply;
    }

    private void checkCycleOpenAndFresh() throws Refusal {
        if (!cycleOpen) {
            throw new Refusal(ERROR_SHIFT_CLOSED, "Смена не открыта");
        }
        if (ChronoUnit.HOURS.between(cycleOpened, OffsetDateTime.now()) >= 24) {
            throw new Refusal(ERROR_SHIFT_EXPIRED, "Смена превысила 24 часа");
        }
    }

    /** A new fiscal document: its number, date and the tags every one carries. */
    private JsonObject fiscalDocument(String name, JsonArray props) {
        docNumber++;
        lastDocDt = OffsetDateTime.now();
        JsonObject data = new JsonObject();
        data.addProperty("docNumber", docNumber);
        data.addProperty("name", name);
        props.add(prop(1012, "ДАТА, ВРЕМЯ", DATE.format(lastDocDt)));
        props.add(prop(1040, "ФД", docNumber));
        props.add(prop(1038, "СМЕНА", cycleNumber));
        props.add(prop(1041, "ФН", fsNumber));
        // The fiscal sign here is only an unsigned String hash of the drive number, the document
        // number and the time. A real fiscal drive computes tag 1077 with its own cryptographic
        // key, and the OFD checks it.
        props.add(prop(1077, "ФП", Integer.toUnsignedString((fsNumber + docNumber + lastDocDt).hashCode())));
        data.add("fiscprops", props);
        JsonObject document = new JsonObject();
        document.add("data", data);
        lastDocument = document;
        return document;
    }

    private JsonObject openCycle(JsonObject body) throws Refusal {
        if (cycleOpen) {
            throw new Refusal(ERROR_SHIFT_OPEN, "Смена уже открыта");
        }
        cycleOpen = true;
        cycleNumber++;
        checkInCycle = 0;
        cycleOpened = OffsetDateTime.now();
        JsonArray props = new JsonArray();
        props.add(prop(1021, "КАССИР", cashier(body)));
        return fiscalDocument("ОТЧЕТ ОБ ОТКРЫТИИ СМЕНЫ", props);
    }

    private JsonObject closeCycle(JsonObject body) throws Refusal {
        if (!cycleOpen) {
            throw new Refusal(ERROR_SHIFT_CLOSED, "Смена не открыта");
        }
        JsonArray props = new JsonArray();
        props.add(prop(1021, "КАССИР", cashier(body)));
        props.add(counters());
        props.add(prop(1042, "ЧЕКОВ ЗА СМЕНУ", checkInCycle));
        cycleOpen = false;
        JsonObject document = fiscalDocument("ОТЧЕТ О ЗАКРЫТИИ СМЕНЫ", props);
        sales.clear();
        refunds.clear();
        corrections = 0;
        introductions = payouts = 0;
        introductionsSum = payoutsSum = 0;
        return document;
    }

    private static String cashier(JsonObject body) {
        JsonObject document = body.getAsJsonObject("document");
        return document != null && document.has("cashier") ? document.get("cashier").getAsString() : "";
    }

    /** A receipt: sale (type 1), refund (2) or correction (7), its lines checked against its payments. */
    private JsonObject check(JsonObject document) throws Refusal {
        JsonObject data = document.getAsJsonObject("data");
        int type = data.get("type").getAsInt();
        JsonArray fiscprops = data.getAsJsonArray("fiscprops");
        checkCycleOpenAndFresh();

        long total = 0;
        long[] payments = new long[PAYMENT_TAGS.length];
        JsonArray props = new JsonArray();
        if (type == 7) {
            total = Long.parseLong(data.get("sum").getAsString());
            payments[data.get("moneyType").getAsInt() == 1 ? 0 : 1] = total;
        } else if (type == 1 || type == 2) {
            for (JsonElement element : fiscprops) {
                JsonObject prop = element.getAsJsonObject();
                int tag = prop.get("tag").getAsInt();
                if (tag == 1059) {
                    total += line(prop.getAsJsonArray("fiscprops"), props);
                }
                for (int i = 0; i < PAYMENT_TAGS.length; i++) {
                    if (tag == PAYMENT_TAGS[i]) {
                        payments[i] += Long.parseLong(prop.get("value").getAsString());
                    }
                }
            }
            if (total <= 0) {
                throw new Refusal(ERROR_BAD_REQUEST, "В чеке нет предметов расчета");
            }
        } else {
            throw new Refusal(ERROR_BAD_REQUEST, "Неизвестный тип чека " + type);
        }
        long paid = 0;
        for (long payment : payments) {
            paid += payment;
        }
        long change = paid - total;
        if (change < 0 || change > payments[0] || (type == 2 && change != 0)) {
            throw new Refusal(ERROR_PAYMENT_SUM, "Сумма оплаты не равна сумме чека");
        }
        long cashPart = payments[0] - change;
        if (type == 2 && cashPart > cash) {
            throw new Refusal(ERROR_NOT_ENOUGH_CASH, "Недостаточно наличных в денежном ящике");
        }

        Totals totals = type == 2 ? refunds : sales;
        if (type == 7) {
            corrections++;
        } else {
            totals.count++;
            totals.total += total;
            totals.cash += cashPart;
            totals.card += total - cashPart;
        }
        cash += type == 2 ? -cashPart : cashPart;
        checkInCycle++;
        props.add(prop(1054, "ПРИЗНАК РАСЧЕТА", type == 2 ? 2 : 1));
        props.add(prop(1020, "ИТОГ", total));
        props.add(prop(1031, "НАЛИЧНЫМИ", cashPart));
        props.add(prop(1081, "БЕЗНАЛИЧНЫМИ", total - cashPart));
        props.add(prop(1042, "ЧЕК", checkInCycle));
        JsonObject reply = fiscalDocument(type == 7 ? "ЧЕК КОРРЕКЦИИ" : "КАССОВЫЙ ЧЕК", props);
        lastCheckNumber = docNumber;
        if (document.has("print") && document.get("print").getAsInt() == 1) {
            printed.add(reply.toString());
        }
        return reply;
    }

    /** One line of a receipt (tag 1059): its sum, price (1079) times quantity (1023), in kopecks. */
    private static long line(JsonArray line, JsonArray props) throws Refusal {
        BigDecimal price = null;
        BigDecimal quantity = null;
        String name = "";
        for (JsonElement element : line) {
            JsonObject prop = element.getAsJsonObject();
            switch (prop.get("tag").getAsInt()) {
                case 1079:
                    price = new BigDecimal(prop.get("value").getAsString());
                    break;
                case 1023:
                    quantity = new BigDecimal(prop.get("value").getAsString());
                    break;
                case 1030:
                    name = prop.get("value").getAsString();
                    break;
                default:
                    break;
            }
        }
        if (price == null || quantity == null || price.signum() < 0 || quantity.signum() <= 0) {
            throw new Refusal(ERROR_BAD_REQUEST, "Неверный предмет расчета «" + name + "»");
        }
        long sum = price.multiply(quantity).setScale(0, RoundingMode.HALF_UP).longValueExact();
        JsonObject group = prop(1059, "ПРЕДМЕТ РАСЧЕТА", name);
        JsonArray inner = new JsonArray();
        inner.add(prop(1043, "СТОИМОСТЬ", sum));
        group.add("fiscprops", inner);
        props.add(group);
        return sum;
    }

    /** The shift counters (tag 1194): sales (1129), refunds (1130) and corrections (1133). */
    private JsonObject counters() {
        JsonObject counters = prop(1194, "СЧЕТЧИКИ ИТОГОВ СМЕНЫ", "");
        JsonArray groups = new JsonArray();
        groups.add(totals(1129, "ПРИХОД", sales));
        groups.add(totals(1130, "ВОЗВРАТ ПРИХОДА", refunds));
        JsonObject correction = prop(1133, "КОРРЕКЦИИ", "");
        JsonArray count = new JsonArray();
        count.add(prop(1144, "КОЛИЧЕСТВО", corrections));
        correction.add("fiscprops", count);
        groups.add(correction);
        counters.add("fiscprops", groups);
        return counters;
    }

    private static JsonObject totals(int tag, String caption, Totals totals) {
        JsonObject group = prop(tag, caption, "");
        JsonArray props = new JsonArray();
        props.add(prop(1135, "КОЛИЧЕСТВО", totals.count));
        props.add(prop(1201, "СУММА", totals.total));
        props.add(prop(1136, "НАЛИЧНЫМИ", totals.cash));
        props.add(prop(1138, "БЕЗНАЛИЧНЫМИ", totals.card));
        group.add("fiscprops", props);
        return group;
    }

    private JsonObject xReport(boolean print) {
        JsonArray props = new JsonArray();
        props.add(prop(1038, "СМЕНА", cycleNumber));
        props.add(counters());
        props.add(prop(1042, "ЧЕКОВ ЗА СМЕНУ", checkInCycle));
        JsonObject data = new JsonObject();
        data.addProperty("name", "X-ОТЧЕТ");
        data.add("fiscprops", props);
        JsonObject document = new JsonObject();
        document.add("data", data);
        if (print) {
            printed.add(document.toString());
        }
        return document;
    }

    private JsonObject reprintLastCheck() throws Refusal {
        if (lastDocument == null) {
            throw new Refusal(ERROR_BAD_REQUEST, "Нет документа для печати");
        }
        printed.add(lastDocument.toString());
        return lastDocument.deepCopy();
    }

    private JsonObject printText(JsonObject document) throws Refusal {
        JsonArray lines = document.getAsJsonObject("data").getAsJsonArray("lines");
        StringBuilder page = new StringBuilder();
        for (JsonElement line : lines) {
            page.append(line.isJsonPrimitive() ? line.getAsString()
                    : line.getAsJsonObject().get("value").getAsString()).append('\n');
        }
        printed.add(page.toString());
        JsonObject data = new JsonObject();
        data.addProperty("name", "ТЕКСТОВЫЙ ДОКУМЕНТ");
        data.addProperty("docNumber", printed.size());
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** Cash put in (introduction) or taken out (payout) of the drawer. */
    private JsonObject cashMovement(long sum, boolean in) throws Refusal {
        checkCycleOpenAndFresh();
        if (sum <= 0) {
            throw new Refusal(ERROR_BAD_REQUEST, "Неверная сумма");
        }
        if (!in && sum > cash) {
            throw new Refusal(ERROR_NOT_ENOUGH_CASH, "Недостаточно наличных в денежном ящике");
        }
        if (in) {
            introductions++;
            introductionsSum += sum;
            cash += sum;
        } else {
            payouts++;
            payoutsSum += sum;
            cash -= sum;
        }
        JsonArray props = new JsonArray();
        props.add(prop(in ? 1 : 2, in ? "ВНЕСЕНИЕ" : "ВЫПЛАТА", sum));
        props.add(prop(3, "В КАССЕ", cash));
        JsonObject data = new JsonObject();
        data.addProperty("name", in ? "ВНЕСЕНИЕ" : "ВЫПЛАТА");
        data.add("fiscprops", props);
        JsonObject document = new JsonObject();
        document.add("data", data);
        printed.add(document.toString());
        return document;
    }

    private static JsonObject prop(int tag, String caption, Object value) {
        JsonObject prop = new JsonObject();
        prop.addProperty("tag", tag);
        prop.addProperty("caption", caption);
        prop.addProperty("value", String.valueOf(value));
        prop.addProperty("printable", caption + ": " + value);
        return prop;
    }
}
