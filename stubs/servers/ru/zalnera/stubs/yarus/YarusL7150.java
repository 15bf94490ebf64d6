/*
 * Stand-in for the Shtrih-M Yarus-L7150 bank card pinpad, a device that cannot be had here, as the
 * till's commons/pinpad/yarus/YarusPinpad reaches it over TCP: frames of a 2-byte little-endian
 * length and a payload, F0 <register> to read, F1 <register> <data> to write; each reply is a
 * length, a 2-byte error code and the register's data. Registers served: model, protocol version,
 * operation type (writing it starts the operation), sum and currency (BCD), status (busy while the
 * card holder is at the pinpad), finish code, RRN (the link written for a cancel or refund, the
 * new RRN read back) and the slip (Windows-1251 lines separated by CR).
 * State in memory: the payments approved here by RRN, with what was cancelled or refunded of them.
 * An operation takes holdMillis; a cancel or refund of an unknown RRN or over the paid sum is
 * declined; cancelNext() (or "cancel" typed on the console) has the card holder press cancel.
 * Start: main([PORT [HOLD_MS]]); the till finds it through pinpad_config.json (README).
 */
package ru.zalnera.stubs.yarus;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class YarusL7150 {

    public static final String MODEL = "Yarus-L7150";
    public static final String PROTOCOL_VERSION = "1.0";

    public static final int OK = 0;
    public static final int CANCELLED = 0x1000;
    public static final int DECLINED = 0x3001;
    /** Device error code for a register it does not have. */
    private static final int NO_SUCH_REGISTER = 1;

    private static final int PAYMENT = 1, PAYMENT_CANCEL = 2, REFUND = 3;

    private final ServerSocket server;
    private final long holdMillis;

    /** An approved payment and what has been given back of it. */
    public static class Payment {
        public final String rrn;
        public final long sum;
        public long returned;
        public boolean cancelled;

        Payment(String rrn, long sum) {
            this.rrn = rrn;
            this.sum = sum;
        }
    }

    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private long lastRrn;

    // registers
    private byte[] sum = new byte[6];
    private byte[] currency = new byte[2];
    private byte[] rrnLink;
    private int operation;
    private long finishAt;
    private int finishCode;
    private String rrn = "000000000000";
    private String slip = "";
    private boolean cancelNext;

    public YarusL7150(int port, long holdMillis) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.holdMillis = holdMillis;
    }

    public static YarusL7150 start(int port, long holdMillis) throws IOException {
        YarusL7150 pinpad = new YarusL7150(port, holdMillis);
        Thread acceptor = new Thread(pinpad::accept, "yarus-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return pinpad;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10100;
        YarusL7150 pinpad = start(port, args.length > 1 ? Long.parseLong(args[1]) : 5000);
        System.out.println("Yarus-L7150 stand-in on 127.0.0.1:" + pinpad.port() + "; type \"cancel\" to have the next operation cancelled");
        System.out.println("pinpad_config.json: " + pinpad.pinpadConfig());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.trim().equals("cancel")) {
                pinpad.cancelNext();
            }
        }
    }

    public void stop() throws IOException {
        server.close();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The content of pinpad_config.json that points the till here. */
    public String pinpadConfig() {
        return "{\"manufacturer\":\"ШТРИХ-М\",\"modelName\":\"" + MODEL + "\",\"connectionType\":\"TCP_IP\","
                + "\"connectionDetails\":{\"IP\":\"127.0.0.1\",\"PORT\":\"" + port() + "\"}}";
    }

    /** The card holder presses cancel on the pinpad during the next operation. */
    public synchronized void cancelNext() {
        cancelNext = true;
    }

    /** The payments approved here, by RRN. */
    public synchronized Map<String, Payment> payments() {
        return new LinkedHashMap<>(payments);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket), "yarus-stand-in-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try (socket; DataInputStream in = new DataInputStream(socket.getInputStream());
             OutputStream out = socket.getOutputStream()) {
            while (true) {
                byte[] frame = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
                in.readFully(frame);
                int register = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
                byte[] data = Arrays.copyOfRange(frame, 3, frame.length);
                byte[] reply;
                synchronized (this) {
                    reply = frame[0] == (byte) 0xF1 ? write(register, data) : read(register);
                }
                // the whole reply in one write: the pinpad reads the body with a single read
                out.write(reply);
                out.flush();
            }
        } catch (EOFException done) {
            // the till closed the connection
        } catch (IOException e) {
            // connection lost
        }
    }

    private byte[] read(int register) {
        finishIfDue();
        switch (register) {
            case 0x01:
                return reply(OK, MODEL.getBytes(StandardCharsets.US_ASCII));
            case 0x02:
                return reply(OK, PROTOCOL_VERSION.getBytes(StandardCharsets.US_ASCII));
            case 0x03:
                return reply(OK, new byte[]{(byte) operation});
            case 0x04:
                return reply(OK, sum);
            case 0x05:
                return reply(OK, currency);
            case 0x07:
                return reply(OK, new byte[]{(byte) (operation != 0 ? 1 : 0)});
            case 0x08:
                return reply(OK, new byte[]{(byte) finishCode, (byte) (finishCode >> 8)});
            case 0x09:
                return reply(OK, bcd(rrn));
            case 0x0A:
                return reply(OK, slip.getBytes(Charset.forName("Windows-1251")));
            default:
                return reply(NO_SUCH_REGISTER, new byte[0]);
        }
    }

    private byte[] write(int register, byte[] data) {
        finishIfDue();
        if (operation != 0) {
            return reply(DECLINED, new byte[0]);
        }
        switch (register) {
            case 0x03:
                operation = data[0];
                finishAt = System.currentTimeMillis() + holdMillis;
                return reply(OK, new byte[0]);
            case 0x04:
                sum = data;
                return reply(OK, new byte[0]);
            case 0x05:
                currency = data;
                return reply(OK, new byte[0]);
            case 0x09:
                rrnLink = data;
                return reply(OK, new byte[0]);
            default:
                return reply(NO_SUCH_REGISTER, new byte[0]);
        }
    }

    /** The operation in progress ends once the card holder's time is over. */
    private void finishIfDue() {
        if (operation == 0 || System.currentTimeMillis() < finishAt) {
            return;
        }
        long amount = Long.parseLong(digits(sum));
        String link = rrnLink == null ? null : digits(rrnLink);
        Payment paid = link == null ? null : payments.get(link);
        String title;
        if (cancelNext) {
            cancelNext = false;
            finishCode = CANCELLED;
            title = null;
        } else if (operation == PAYMENT) {
            finishCode = amount > 0 ? OK : DECLINED;
            title = "ОПЛАТА";
        } else if (operation == PAYMENT_CANCEL) {
            finishCode = paid != null && !paid.cancelled && paid.returned == 0 && paid.sum == amount ? OK : DECLINED;
            title = "ОТМЕНА";
        } else if (operation == REFUND) {
            finishCode = amount > 0 && (link == null || paid != null && !paid.cancelled && paid.returned + amount <= paid.sum)
                    ? OK : DECLINED;
            title = "ВОЗВРАТ";
        } else {
            finishCode = DECLINED;
            title = null;
        }
        if (finishCode == OK) {
            rrn = String.format("%012d", ++lastRrn);
            if (operation == PAYMENT) {
                payments.put(rrn, new Payment(rrn, amount));
            } else if (operation == PAYMENT_CANCEL) {
                paid.cancelled = true;
            } else if (paid != null) {
                paid.returned += amount;
            }
            slip = String.join("\r", MODEL, title,
                    String.format("СУММА: %d,%02d ВАЛЮТА: %d", amount / 100, amount % 100, Long.parseLong(digits(currency))),
                    "RRN: " + rrn, "ОДОБРЕНО");
        }
        operation = 0;
        rrnLink = null;
    }

    private static byte[] reply(int error, byte[] data) {
        byte[] reply = new byte[4 + data.length];
        int length = 2 + data.length;
        reply[0] = (byte) length;
        reply[1] = (byte) (length >> 8);
        reply[2] = (byte) error;
        reply[3] = (byte) (error >> 8);
        System.arraycopy(data, 0, reply, 4, data.length);
        return reply;
    }

    /** Packed BCD digits, most significant first. */
    private static String digits(byte[] bcd) {
        StringBuilder s = new StringBuilder();
        for (byte b : bcd) {
            s.append((b >> 4) & 0x0F).append(b & 0x0F);
        }
        return s.toString();
    }

    private static byte[] bcd(String digits) {
        byte[] bcd = new byte[digits.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            bcd[i] = (byte) ((digits.charAt(2 * i) - '0') << 4 | (digits.charAt(2 * i + 1) - '0'));
        }
        return bcd;
    }
}
