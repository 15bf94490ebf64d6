/*
 * Stand-in for the EGAIS UTM (Универсальный транспортный модуль), the state alcohol system's
 * transport module the till reaches at the address of its EGAIS settings (commons.egais.utils.UtmHelper),
 * on 127.0.0.1. Two calls: GET /opt/out/total (the connection check: how many documents wait in
 * the out box) and POST /opt/in/ChequeV4 (a multipart form whose xml_file part is a v4 Documents
 * XML carrying one ChequeV4). A well-formed cheque is kept, leaves a ticket in the out box and is
 * answered with <A><url>..</url><sign>..</sign><ver>2</ver></A>: the url names the receipt by a new
 * id, the shift date and the register, the sign is the SHA-256 of the file received. A malformed
 * cheque is refused with <A><error>..</error><ver>2</ver></A> and nothing kept. State is in memory.
 * Start: main(PORT); the till is pointed at it in Settings → ЕГАИС as http://127.0.0.1:PORT (README).
 */
package ru.zalnera.stubs.utm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UtmServer {

    private static final String NS_DOC = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01";
    private static final String NS_CHEQUE = "http://fsrar.ru/WEGAIS/ChequeV4";
    private static final Set<String> TYPES = Set.of("Продажа", "Возврат");

    /** One line of a cheque: the excise stamp, the EAN, the price ("-" for a return) and the volume (null if absent). */
    public record Catering(String barcode, String ean, String price, Integer volume) {
    }

    /** A cheque the UTM took, with the id its reply named it by. */
    public record Cheque(String id, String fsrarId, String date, String kassa, long shift, long number, String type,
                         List<Catering> lines) {
    }

    /** A cheque the UTM refused. */
    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final List<Cheque> cheques = new ArrayList<>();
    /** The out box: one ticket per cheque taken. */
    private final List<String> tickets = new ArrayList<>();

    public UtmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/opt/out/total", this::total);
        server.createContext("/opt/in/ChequeV4", this::cheque);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "utm-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    public static UtmServer start(int port) throws IOException {
        UtmServer utm = new UtmServer(port);
        utm.server.start();
        return utm;
    }

    public static void main(String[] args) throws IOException {
        UtmServer utm = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("UTM stand-in on " + utm.url() + " (Настройки → ЕГАИС → адрес УТМ)");
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to enter in the till's EGAIS settings. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The cheques taken, in the order they came. */
    public synchronized List<Cheque> cheques() {
        return new ArrayList<>(cheques);
    }

    // ---- HTTP ----

    private void total(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod()) || !"/opt/out/total".equals(ex.getRequestURI().getPath())) {
            reply(ex, 404, error("Неизвестный запрос " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()));
            return;
        }
        int total;
        synchronized (this) {
            total = tickets.size();
        }
        reply(ex, 200, "<A><total>" + total + "</total><ver>2</ver></A>");
    }

    private void cheque(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new Refused("Ожидается POST");
            }
            byte[] file = xmlFile(ex.getRequestHeaders().getFirst("Content-Type"), body);
            Cheque cheque = parse(file);
            // The real UTM signs the cheque with the organisation's key on its crypto token. This
            // stub only puts the SHA-256 of the received file here, so the sign is tied to no key.
            String sign = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(file));
            String dt = LocalDateTime.parse(cheque.date()).format(DateTimeFormatter.ofPattern("ddMMyyHHmm"));
            synchronized (this) {
                cheques.add(cheque);
                tickets.add(cheque.id());
            }
            reply(ex, 200, "<A><url>https://check.egais.ru?id=" + cheque.id() + "&amp;dt=" + dt + "&amp;cn=" + escape(cheque.kassa())
                    + "</url><sign>" + sign + "</sign><ver>2</ver></A>");
        } catch (Refused e) {
            reply(ex, 400, error(e.getMessage()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The content of the multipart part named xml_file. */
    private static byte[] xmlFile(String contentType, byte[] body) throws Refused {
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !contentType.contains("boundary=")) {
            throw new Refused("Ожидается multipart/form-data с файлом xml_file");
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"xml_file\"")) {
                continue;
            }
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        throw new Refused("Нет файла xml_file");
    }

    private static Cheque parse(byte[] file) throws Refused {
        Document xml;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            xml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(file));
        } catch (Exception e) {
            throw new Refused("Документ не является XML: " + e.getMessage());
        }
        Element root = xml.getDocumentElement();
        if (!NS_DOC.equals(root.getNamespaceURI()) || !"Documents".equals(root.getLocalName())) {
            throw new Refused("Корневой элемент не Documents");
        }
        // Any twelve-digit FSRAR_ID is accepted here. The real UTM refuses a document whose
        // FSRAR_ID is not the one on its key.
        String fsrarId = text(child(child(root, NS_DOC, "Owner"), NS_DOC, "FSRAR_ID"), "\\d{12}", "FSRAR_ID");
        Element cheque = child(child(root, NS_DOC, "Document"), NS_DOC, "ChequeV4");
        text(child(cheque, NS_CHEQUE, "Identity"), ".+", "Identity");
        Element header = child(cheque, NS_CHEQUE, "Header");
        String date = text(child(header, NS_CHEQUE, "Date"), "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d{1,3})?", "Date");
        try {
            LocalDateTime.parse(date);
        } catch (DateTimeParseException e) {
            throw new Refused("Неверная дата " + date);
        }
        String kassa = text(child(header, NS_CHEQUE, "Kassa"), "\\S{1,50}", "Kassa");
        long shift = Long.parseLong(text(child(header, NS_CHEQUE, "Shift"), "[1-9]\\d{0,8}", "Shift"));
        long number = Long.parseLong(text(child(header, NS_CHEQUE, "Number"), "[1-9]\\d{0,8}", "Number"));
        String type = text(child(header, NS_CHEQUE, "Type"), ".+", "Type");
        if (!TYPES.contains(type)) {
            throw new Refused("Неверный тип чека " + type);
        }
        List<Catering> lines = new ArrayList<>();
        for (Node n = child(cheque, NS_CHEQUE, "Content").getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && NS_CHEQUE.equals(e.getNamespaceURI()) && "Catering".equals(e.getLocalName())) {
                String barcode = text(child(e, NS_CHEQUE, "Barcode"), "[0-9A-Za-z]{68}|[0-9A-Za-z]{150}", "Barcode");
                String ean = text(child(e, NS_CHEQUE, "EAN"), "\\d{8}|\\d{12,14}", "EAN");
                String price = text(child(e, NS_CHEQUE, "Price"), "-?\\d+\\.\\d{2}", "Price");
                Element volume = optionalChild(e, NS_CHEQUE, "Volume");
                lines.add(new Catering(barcode, ean, price,
                        volume == null ? null : Integer.valueOf(text(volume, "\\d{1,9}", "Volume"))));
            }
        }
        if (lines.isEmpty()) {
            throw new Refused("В чеке нет позиций");
        }
        return new Cheque(UUID.randomUUID().toString(), fsrarId, date, kassa, shift, number, type, List.copyOf(lines));
    }

    private static Element optionalChild(Element parent, String ns, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && ns.equals(e.getNamespaceURI()) && name.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    private static Element child(Element parent, String ns, String name) throws Refused {
        Element e = optionalChild(parent, ns, name);
        if (e == null) {
            throw new Refused("Нет элемента " + name + " в " + parent.getLocalName());
        }
        return e;
    }

    private static String text(Element e, String pattern, String what) throws Refused {
        String value = e.getTextContent().trim();
        if (!value.matches(pattern)) {
            throw new Refused("Неверное значение " + what + ": " + value);
        }
        return value;
    }

    private static String error(String message) {
        // The till keeps the text after the first colon as the error it shows.
        return "<A><error>Документ отклонён: " + escape(message) + "</error><ver>2</ver></A>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange ex, int status, String xml) throws IOException {
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
