package ru.zalnera.cashregister.commons.pinpad.yarus;

import org.junit.jupiter.api.Test;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
import ru.zalnera.cashregister.commons.pinpad.model.PaymentResult;
import ru.zalnera.cashregister.commons.pinpad.model.PinpadError;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class YarusPinpadTest {

    @Test
    void aRefundSendsSumCurrencyAndRrnAsBcdAndReadsTheNewRrnBack() throws Exception {
        Map<Integer, byte[]> written = new ConcurrentHashMap<>();
        try (ServerSocket server = new ServerSocket(0)) {
            Thread device = new Thread(() -> serve(server, written));
            device.start();

            PaymentResult result = new YarusPinpad("127.0.0.1", server.getLocalPort())
                    .makeRefund(12345, 643, new CardPaymentId("123456789012"))
                    .blockingGet();

            assertArrayEquals(new byte[]{0, 0, 0, 0x01, 0x23, 0x45}, written.get(0x04));
            assertArrayEquals(new byte[]{0x06, 0x43}, written.get(0x05));
            assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12}, written.get(0x09));
            assertArrayEquals(new byte[]{0x03}, written.get(0x03));
            assertEquals(PinpadError.NO_ERROR, result.getError());
            assertEquals("000098765432", result.getPaymentResultId().rrnLink);
            assertEquals(Arrays.asList("ЧЕК", "ОДОБРЕНО"), result.getSlip());
        }
    }

    /**
     * A pinpad that accepts every write and answers reads: idle status, finish code 0, an RRN and
     * a two-line slip.
     */
    private static void serve(ServerSocket server, Map<Integer, byte[]> written) {
        try (Socket socket = server.accept();
             DataInputStream in = new DataInputStream(socket.getInputStream());
             OutputStream out = socket.getOutputStream()) {
            while (true) {
                byte[] frame = new byte[(in.readUnsignedByte() | in.readUnsignedByte() << 8)];
                in.readFully(frame);
                int register = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
                byte[] data = new byte[0];
                if (frame[0] == (byte) 0xF1) {
                    written.put(register, Arrays.copyOfRange(frame, 3, frame.length));
                } else if (register == 0x07) {
                    data = new byte[]{0};
                } else if (register == 0x08) {
                    data = new byte[]{0, 0};
                } else if (register == 0x09) {
                    data = new byte[]{0, 0, (byte) 0x98, 0x76, 0x54, 0x32};
                } else if (register == 0x0A) {
                    data = "ЧЕК\rОДОБРЕНО".getBytes(Charset.forName("Windows-1251"));
                }
                // One write a reply, as the pinpad reads the body with a single read.
                byte[] answer = new byte[4 + data.length];
                answer[0] = (byte) (2 + data.length);
                System.arraycopy(data, 0, answer, 4, data.length);
                out.write(answer);
                out.flush();
            }
        } catch (EOFException done) {
            // the pinpad closed the connection
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
