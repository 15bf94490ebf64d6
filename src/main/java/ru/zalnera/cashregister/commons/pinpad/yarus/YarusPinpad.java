/*
 * Drives a card payment terminal over TCP by reading and writing numbered registers, wrapping
 * every device exchange in a lazy RxJava Single. Each request frame is a little-endian two-byte
 * payload length followed by a command byte, a little-endian register address and, for writes, the
 * data. Each reply is a two-byte length followed by a body whose first two bytes are a
 * little-endian error code. Each subscription opens its own socket to the host and port fixed at
 * construction, so calls share no connection state. A payment, cancel or refund checks that the
 * terminal is idle, writes its parameters, starts the operation, polls the status until it clears,
 * then reads the finish code and, on success, the RRN and slip.
 */
package ru.zalnera.cashregister.commons.pinpad.yarus;

import io.reactivex.Single;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.pinpad.PinpadException;
import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
import ru.zalnera.cashregister.commons.pinpad.model.PaymentResult;
import ru.zalnera.cashregister.commons.pinpad.model.PinpadError;
import ru.zalnera.cashregister.commons.pinpad.model.ShiftCloseResult;
import ru.zalnera.cashregister.commons.pinpad.util.BcdUtils;

/**
 * Opens a new connection for every request.
 */
public class YarusPinpad implements Pinpad {
    /**
     * isOnline requires the terminal's reported model to equal this string exactly.
     */
    public static final String MODEL = "Yarus-L7150";
    public static final String CONNECTION_DETAIL_IP = "IP";
    public static final String CONNECTION_DETAIL_PORT = "PORT";

    private static final Logger LOG = LoggerFactory.getLogger(YarusPinpad.class);

    /**
     * Port used by the one-argument constructor.
     */
    private static final int DEFAULT_PORT = 10100;
    /**
     * Timeout in milliseconds passed to Socket.connect; it bounds only the connect step.
     */
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Command bytes that open every payload, one for reads and one for writes.
     */
    private static final byte COMMAND_READ_REGISTER = (byte) 0xF0;
    private static final byte COMMAND_WRITE_REGISTER = (byte) 0xF1;

    /**
     * Register addresses, each sent as a 16-bit little-endian value right after the command byte.
     */
    private static final int REGISTER_MODEL = 0x0001;
    private static final int REGISTER_PROTOCOL_VERSION = 0x0002;
    private static final int REGISTER_OPERATION_TYPE = 0x0003;
    private static final int REGISTER_OPERATION_SUM = 0x0004;
    private static final int REGISTER_CURRENCY_CODE = 0x0005;
    private static final int REGISTER_OPERATION_STATUS = 0x0007;
    private static final int REGISTER_OPERATION_FINISH_CODE = 0x0008;
    private static final int REGISTER_RRN_LINK = 0x0009;
    private static final int REGISTER_SLIP = 0x000A;

    private static final int REGISTER_LOG = 0x100;

    /**
     * Codes that makeOperation writes as a single byte to REGISTER_OPERATION_TYPE to start an
     * operation.
     */
    private enum OperationType {
        NO_OPERATION((byte) 0x00),
        PAYMENT((byte) 0x01),
        PAYMENT_CANCEL((byte) 0x02),
        REFUND((byte) 0x03),
        REFUND_CANCEL((byte) 0x04),
        ;

        private final byte code;

        OperationType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }


    /**
     * Target of every connection; each request opens a fresh socket to it.
     */
    private final String host;
    private final int port;

    public YarusPinpad(String host) {
        this.host = host;
        this.port = DEFAULT_PORT;
    }

    public YarusPinpad(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public Single<String> getModelName() {
        // Nothing is sent until subscription, and each subscription repeats the whole exchange on
        // a new connection.
        return Single.fromCallable(() -> {
            try {
                // The socket and both streams sit in try-with-resources, so the connection closes
                // after the one request even when a read throws.
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), DEFAULT_TIMEOUT);
                    try (BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
                         DataInputStream in = new DataInputStream(socket.getInputStream())) {

                        byte[] answer = readRegister(out, in, REGISTER_MODEL);
                        int errorCode = getErrorCode(answer);
                        if (errorCode != 0) {
                            LOG.debug("Can't get model name. PinpadError code " + errorCode);
                            throw new PinpadException(String.format("Can't get model name. PinpadError code %s", errorCode));
                        }
                        // Skips the two error-code bytes; the rest of the body is the model text.
                        return new String(answer, 2, answer.length - 2, StandardCharsets.US_ASCII);
                    }
                }
            } catch (UnknownHostException e) {
                throw new PinpadException("Can't open socket", e);
            } catch (IOException e) {
                throw new PinpadException("Can't read Yarus register", e);
            }
        });
    }

    /**
     * Reads the protocol register over its own connection and, when the error code is zero,
     * returns the body after the code as ASCII text.
     */
    @Override
    public Single<String> getProtocolVersion() {
        return Single.fromCallable(() -> {
            try {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), DEFAULT_TIMEOUT);
                    try (BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
                         DataInputStream in = new DataInputStream(socket.getInputStream())) {
                        byte[] answer = readRegister(out, in, REGISTER_PROTOCOL_VERSION);
                        if (getErrorCode(answer) == 0) {
                            return new String(answer, 2, answer.length - 2, StandardCharsets.US_ASCII);
                        } else {
                            LOG.debug("Can't get model name. PinpadError code " + answer[0]);
                            return null;
                        }
                    }
                }
            } catch (UnknownHostException e) {
                throw new PinpadException("Can't open socket", e);
            } catch (IOException e) {
                throw new PinpadException("Can't read Yarus register", e);
            }
        });
    }

    /**
     * All three public operations go through makeOperation; only cancel and refund pass a payment
     * id, since only they may write the RRN link.
     */
    @Override
    public Single<PaymentResult> makePayment(long sum, int currencyIsoCode) {
        return makeOperation(OperationType.PAYMENT, sum, currencyIsoCode, null);
    }

    @Override
    public Single<PaymentResult> cancelPayment(long sum, int currencyIsoCode, CardPaymentId cardPaymentId) {
        return makeOperation(OperationType.PAYMENT_CANCEL, sum, currencyIsoCode, cardPaymentId);
    }

    @Override
    public Single<PaymentResult> makeRefund(long sum, int currencyIsoCode, CardPaymentId cardPaymentId) {
        return makeOperation(OperationType.REFUND, sum, currencyIsoCode, cardPaymentId);
    }

    @Override
    public Single<Boolean> isOnline() {
        // A failed model read reaches the subscriber as an error, not as false.
        return getModelName().map(model -> model.equals(MODEL));
    }

    @Override
    public Single<Boolean> hasSlipPrintSupport() {
        // Answers false at once without contacting the terminal.
        return Single.just(false);
    }

    private Single<PaymentResult> makeOperation(OperationType operationType, long sum, int currencyIsoCode, CardPaymentId cardPaymentId) {
        return Single.fromCallable(() -> {
            try {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), DEFAULT_TIMEOUT);
                    try (BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
                         DataInputStream in = new DataInputStream(socket.getInputStream())) {

                        //check if no pending transactions
                        byte[] operationStatus = readRegister(out, in, REGISTER_OPERATION_STATUS);
                        int errorCode = getErrorCode(operationStatus);
                        // The || short-circuits, so byte 2 is read only when the error code is
                        // zero; a nonzero byte 2 means an operation is still running, the same
                        // test the polling loop uses, and then the message reports code 0.
                        if (errorCode != 0 || operationStatus[2] != 0) {
                            LOG.debug("PinpadError on status operation reading " + errorCode);
                            throw new PinpadException(String.format("PinpadError on status operation reading %s", errorCode));
                        }

                        // The sum is padded to six bytes; &= on booleans always evaluates its
                        // right side, so every write is still sent after an earlier one fails, and
                        // one rejected write fails the whole step.
                        boolean parametersWritten = writeRegister(out,in, REGISTER_OPERATION_SUM, getPaddedArray(BcdUtils.DecimalToBCD(sum), 6));
                        parametersWritten &= writeRegister(out,in, REGISTER_CURRENCY_CODE, BcdUtils.DecimalToBCD(currencyIsoCode));
                        // The RRN link is sent only for a cancel or refund, and only when the
                        // caller supplied one.
                        if ((operationType == OperationType.PAYMENT_CANCEL || operationType == OperationType.REFUND) &&
                                cardPaymentId != null && cardPaymentId.rrnLink != null) {
                            parametersWritten &= writeRegister(out,in, REGISTER_RRN_LINK, getPaddedArray(BcdUtils.DecimalToBCD(Long.valueOf(cardPaymentId.rrnLink)), 6));
                        }
                        if (!parametersWritten) {
                            LOG.debug("PinpadError on operation parameters writing");
                            throw new PinpadException("PinpadError on operation parameters writing");
                        }

                        // Written last, after all parameter writes have been accepted.
                        writeRegister(out,in, REGISTER_OPERATION_TYPE, new byte[]{operationType.getCode()});

                        //wait for operation termination
                        boolean paymentComplete = false;
                        while (!paymentComplete) {
                            try {
                                // Polls every three seconds; the sleep blocks whichever thread
                                // runs the callable, and an interrupt reaches the subscriber as a
                                // RuntimeException error.
                                Thread.sleep(3 * 1000);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }

                            LOG.debug("Reading operation satus");
                            operationStatus = readRegister(out, in, REGISTER_OPERATION_STATUS);
                            // An error reading the status ends the wait as it does before the
                            // operation; a busy status keeps it going.
                            errorCode = getErrorCode(operationStatus);
                            if (errorCode != 0) {
                                throw new PinpadException(String.format("PinpadError on status operation reading %s", errorCode));
                            }
                            if (operationStatus[2] == 0) {
                                LOG.debug("Operation complete");
                                paymentComplete = true;
                            } else {
                                LOG.debug("Operation incomplete");
                            }
                        }

                        byte[] finishCode = readRegister(out, in, REGISTER_OPERATION_FINISH_CODE);
                        if (getErrorCode(finishCode) != 0) {
                            return null;
                        }
                        //only little-endian short in bytes 2 & 3
                        byte[] opErrorBytes = Arrays.copyOfRange(finishCode, 2, finishCode.length);
                        // After the swap the high byte is first, so getOperationStatus reads
                        // high*256+low; for example finish bytes 02 30 become 30 02, giving
                        // 0x3002.
                        reverse(opErrorBytes);
                        int operationError = getOperationStatus(opErrorBytes);

                        if (operationError == 0) {
                            LOG.debug("Operation success, building result");
                            // The RRN body after its error code is turned into text by BcdUtils
                            // and wrapped in the CardPaymentId the result carries.
                            byte[] rrnLinkNumber = readRegister(out, in, REGISTER_RRN_LINK);

                            String rrn = BcdUtils.BCDtoString(Arrays.copyOfRange(rrnLinkNumber, 2, rrnLinkNumber.length));

                            byte[] slipAnswer = readRegister(out, in, REGISTER_SLIP);
                            // The slip body is Windows-1251 text with carriage returns between
                            // lines, so splitting on \r yields one list entry per slip line.
                            String rawSlip = new String(slipAnswer, 2, slipAnswer.length - 2, Charset.forName("Windows-1251"));

                            String[] strings = rawSlip.split("\\r");
                            return new PaymentResult(new CardPaymentId(rrn), Arrays.asList(strings), PinpadError.NO_ERROR);
                        } else {
                            LOG.debug("Operation failed, building result, operation error code " + operationError);
                            // A failed operation carries no id or slip, only the PinpadError
                            // mapped from the finish code.
                            return new PaymentResult(null, null, getError(operationError));
                        }
                    }
                }
            } catch (UnknownHostException e) {
                // Both network failures are rethrown as PinpadException, so subscribers see one
                // exception type for connection problems.
                throw new PinpadException("Can't connect to Yarus", e);
            } catch (IOException e) {
                throw new PinpadException("Can't read or write Yarus register", e);
            }
        });
    }

    /**
     * Reads the log register and returns its text lines, decoded and split like the slip; a body
     * of two bytes or fewer, which holds at most the error code, gives null.
     */
    private List<String> getYarusLog(BufferedOutputStream out, DataInputStream in) throws IOException {
        byte[] bytes = readRegister(out, in, REGISTER_LOG);
        if (bytes == null || bytes.length <= 2) {
            return null;
        }
        String rawLog = new String(bytes, 2, bytes.length - 2, Charset.forName("Windows-1251"));
        String[] strings = rawLog.split("\\r");
        return Arrays.asList(strings);
    }

    /**
     * Combines the bytes as first*256+second, so the caller must pass them high byte first.
     */
    private int getOperationStatus(byte[] opErrorBytes) {
        int result = opErrorBytes[0] * 256;
        result += opErrorBytes[1];
        return result;
    }

    /**
     * Swaps the first two bytes in place; the array needs at least two.
     */
    private void reverse(byte[] array) {
        byte tmp = array[0];
        array[0] = array[1];
        array[1] = tmp;
    }

    /**
     * Order matters: 0x3002 and 0x3005 lie inside the 0x3001..0x300C bank range and must be tested
     * first, and 0x1000, 0x1001 and 0x1003 come before the catch-all >= 0x1002. That catch-all
     * takes every other code from 0x1002 up, so 0x1004 or 0x4000 gives CARD_PROCESSING_ERROR;
     * codes below 0x1000 give UNKNOWN_ERROR.
     */
    private PinpadError getError(long operationError) {
        if (operationError == 0x3002) {
            return PinpadError.AUTH_ERROR;
        } else if (operationError == 0x3005) {
            return PinpadError.OPERATION_DUPLICATE;
        } else if (operationError >= 0x3001 && operationError <= 0x300C) {
            return PinpadError.BANK_SIDE_ERROR;
        } else if (operationError == 0x1000) {
            return PinpadError.CANCELED_BY_CUSTOMER;
        } else if ((operationError == 0x1001) || (operationError == 0x1003)) {
            return PinpadError.BANK_CONNECTION_ERROR;
        } else if (operationError >= 0x1002){
            return PinpadError.CARD_PROCESSING_ERROR;
        } else {
            return PinpadError.UNKNOWN_ERROR;
        }
    }

    /**
     * Left-pads with zero bytes to size, keeping the value right-aligned; three bytes 12 34 56
     * padded to 6 become 00 00 00 12 34 56. An input longer than size makes System.arraycopy
     * throw.
     */
    private byte[] getPaddedArray(byte[] bytes, int size) {
        if (bytes.length == size) {
            return bytes;
        }
        byte[] padded = new byte[size];
        System.arraycopy(bytes, 0, padded, padded.length - bytes.length, bytes.length);
        return padded;
    }

    private int getErrorCode(byte[] response) {
        // Reads the first two body bytes as a little-endian short; zero means the register access
        // succeeded.
        return fromLittleEndian(Arrays.copyOfRange(response, 0, 2));
    }

    /**
     * Sends one read request and blocks until the full reply arrives: readFully takes the two
     * length bytes, then exactly that many body bytes, so frames stay aligned for the next request
     * on the same socket. The returned body still starts with the error code.
     */
    private byte[] readRegister(BufferedOutputStream out, DataInputStream in, int register) throws IOException {
        byte[] registerAddress = toLittleEndian((short) register);
        byte[] payload = {COMMAND_READ_REGISTER, registerAddress[0], registerAddress[1]};
        byte[] message = buildMessage(payload);
        log(message, true);
        out.write(message);
        out.flush();
        byte[] responseLengthBytes = new byte[2];
        in.readFully(responseLengthBytes);
        int responseLength = fromLittleEndian(responseLengthBytes);
        byte[] response = new byte[responseLength];
        in.readFully(response);
        log(response, false);
        return response;
    }

    private byte[] buildMessage(byte[] payload) {
        // Prefixes the payload with its length; a read of REGISTER_MODEL has payload F0 01 00 and
        // becomes the frame 03 00 F0 01 00.
        byte[] length = toLittleEndian((short) payload.length);
        byte[] message = new byte[length.length + payload.length];
        System.arraycopy(length, 0, message, 0, length.length);
        System.arraycopy(payload, 0, message, length.length, payload.length);
        return message;
    }

    /**
     * Returns whether the first reply byte is zero.
     */
    private boolean writeRegister(BufferedOutputStream out, DataInputStream in, int register, byte[] data) throws IOException {
        // The frame is length, F1, address, then data, and the reply is read with the same
        // length-then-body steps as readRegister.
        byte[] registerAddress = toLittleEndian((short) register);
        byte[] payload = buildPayload(COMMAND_WRITE_REGISTER, registerAddress, data);
        byte[] message = buildMessage(payload);

        log(message, true);

        out.write(message);
        out.flush();
        byte[] responseLengthBytes = new byte[2];
        in.readFully(responseLengthBytes);
        int responseLength = fromLittleEndian(responseLengthBytes);
        byte[] response = new byte[responseLength];
        in.readFully(response);

        log(response, false);

        return response[0] == 0;
    }

    /**
     * Lays command, address and data back to back; writing the one-byte operation type gives a
     * four-byte payload.
     */
    private byte[] buildPayload(byte command, byte[] registerAddress, byte[] data) {
        int length = registerAddress.length + data.length + 1;
        byte[] payload = new byte[length];
        payload[0] = command;
        System.arraycopy(registerAddress, 0, payload, 1, registerAddress.length);
        System.arraycopy(data, 0, payload, 1 + registerAddress.length, data.length);
        return payload;
    }

    /**
     * Puts the low byte first; the short cast keeps only the low 16 bits of the value.
     */
    private byte[] toLittleEndian(short value) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(value);
        return bb.array();
    }

    private int fromLittleEndian(byte[] bytes) {
        // getShort is signed, so results range from -32768 to 32767.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    private int fromBigEndian(byte[] bytes) {
        // Reads two bytes high byte first as a signed short.
        return ByteBuffer.wrap(bytes).getShort();
    }

    /**
     * Writes frames at debug level as signed decimal byte lists, so 0xF0 appears as -16.
     */
    private void log(byte[] bytes, boolean isRequest) {
        if (isRequest) {
            LOG.debug(String.format("Request " + Arrays.toString(bytes)));
        } else {
            LOG.debug(String.format("Response " + Arrays.toString(bytes)));
        }
    }

    @Override
    public Single<ShiftCloseResult> closeShift() {
        // Reports success at once without contacting the terminal.
        return Single.just(new ShiftCloseResult( null, null, PinpadError.NO_ERROR));
    }
}
