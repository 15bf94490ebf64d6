/*
 * Drives an Arcus card terminal through a native library loaded with JNA and exposes it as a
 * Pinpad. load or isOnline binds the library into a static field shared by all instances. Each
 * payment, void, refund or shift close then creates a native handle, sets string parameters, runs
 * one operation code, reads fixed-size result buffers, decodes them as Cp1251 and maps the
 * terminal response code to a PinpadError. Operation results are wrapped in already-completed
 * Single values, so the blocking native call happens when the method is called, not on
 * subscription.
 */
package ru.zalnera.cashregister.domain.pinpad;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
import ru.zalnera.cashregister.commons.pinpad.model.PaymentResult;
import ru.zalnera.cashregister.commons.pinpad.model.PinpadError;
import ru.zalnera.cashregister.commons.pinpad.model.ShiftCloseResult;

public class ArcusPinpad implements Pinpad {
    /**
     * Operation codes passed as the second argument of ITPosRun; PURCHASE, VOID and REFUND go
     * through makeOperation, CLOSE_DAY through closeShift.
     */
    public static int PURCHASE = 1;
    public static int REFUND = 3;
    public static int VOID = 4;

    public static int CLOSE_BATCH = 63;
    public static int CLOSE_SHIFT = 64;
    public static int CLOSE_DAY = 65;

    public static final String MODEL = "Arcus21 пинпад";

    private static final Logger LOG = LoggerFactory.getLogger(ArcusPinpad.class);

    /**
     * Set only after a successful load and never reset to false, so isOnline keeps reporting true
     * after one success.
     */
    private static boolean arccomAlreadyLoaded = false;

    /**
     * Stays null until a load succeeds; until then every operation hits a NullPointerException
     * that the outer catch turns into UNKNOWN_ERROR.
     */
    private static Arccom arccom;

    public static void load() {
        if (!arccomAlreadyLoaded) {
            loadLibs();
        }
    }

    private static void loadLibs() {
        try {
            // A load failure is only logged: the flag stays false and arccom keeps its previous
            // value.
            arccom = Native.load("..\\Arcus2\\DLL\\Arccom.dll", Arccom.class);
            arccomAlreadyLoaded = true;
        } catch (UnsatisfiedLinkError ignore) {
            LOG.error("Failed to load Arccom.dll library", ignore);
        }
    }

    /**
     * JNA maps each method to the native function of the same name; strings go out as C strings,
     * and results are copied back into the caller's byte arrays, bounded by maxLength.
     */
    public interface Arccom extends Library {
        Pointer CreateITPos();

        void DeleteITPos(Pointer itPos);

        int ITPosSet(Pointer itPos, String name, String value, int maxLength);

        int ITPosGet(Pointer itPos, String name, byte[] value, int maxLength);

        int ITPosRun(Pointer itPos, int Operation);
    }

    @Override
    public Single<String> getModelName() {
        return Single.fromCallable(() -> "Ingenico IPP320");
    }

    @Override
    public Single<String> getProtocolVersion() {
        return Single.fromCallable(() -> "1.0.0");
    }

    @Override
    public Single<PaymentResult> makePayment(
            long sum,
            int currencyIsoCode) {
        return makeOperation(sum, currencyIsoCode, PURCHASE, null, null, null);
    }

    /**
     * Runs one terminal operation end to end and always completes with a PaymentResult instead of
     * failing. Success carries the ids and slip lines, a known response code maps to its
     * PinpadError, and any other exception yields UNKNOWN_ERROR. rrnlink, receiptnumber and
     * transactionid identify an earlier payment for VOID and REFUND and are sent only when
     * non-null and non-empty.
     */
    private Single<PaymentResult> makeOperation(
            long sum,
            int currencyIsoCode,
            int operation,
            String rrnlink,
            String receiptnumber,
            String transactionid
    ) {
        try {
            Pointer itPos = arccom.CreateITPos();
            try {
                if (itPos == null) {
                    throw new PinpadException(PinpadError.AUTH_ERROR);
                }
                // The amount goes out as the decimal string of the long, so 12345 becomes "12345"
                // with length 5 as the limit; no unit conversion happens here.
                String amount = Long.toString(sum);
                String currency = Integer.toString(currencyIsoCode);
                arccom.ITPosSet(itPos, "amount", amount, amount.length());
                arccom.ITPosSet(itPos, "currency", currency, currency.length());

                if (StringUtils.isNoneEmpty(rrnlink)) {
                    arccom.ITPosSet(itPos, "rrn", rrnlink, rrnlink.length());
                }
                if (StringUtils.isNoneEmpty(receiptnumber)) {
                    arccom.ITPosSet(itPos, "receipt_number", receiptnumber, receiptnumber.length());
                }
                if (StringUtils.isNoneEmpty(transactionid)) {
                    arccom.ITPosSet(itPos, "transaction_id", transactionid, transactionid.length());
                }

                arccom.ITPosSet(itPos, "NO_CHECK_LAST_OP", "", 0);

                if (!App.IS_DEBUG) {
                    arccom.ITPosSet(itPos, "TRACE_FILE", "", 0);
                    arccom.ITPosSet(itPos, "OUTPUT_FILE", "", 0);
                    arccom.ITPosSet(itPos, "RESULT_FILE", "", 0);
                    arccom.ITPosSet(itPos, "CHEQ_FILE", "", 0);
                }

                // The return value is only logged; success or failure is decided from the
                // response_code parameter read below.
                int res = arccom.ITPosRun(itPos, operation);
                LOG.error(String.format("res value is %s \n", res));

                // Buffer sizes cap how much of each result is copied back, for example at most
                // 4096 bytes of slip text; unused bytes stay zero.
                byte rrn[] = new byte[20];
                byte rc[] = new byte[20];
                byte slip[] = new byte[4096];
                byte transaction_id[] = new byte[18];
                byte auth_code[] = new byte[8];
                byte receipt_number[] = new byte[8];

                arccom.ITPosGet(itPos, "rrn", rrn, rrn.length);
                arccom.ITPosGet(itPos, "response_code", rc, rc.length);
                arccom.ITPosGet(itPos, "slip", slip, slip.length);
                arccom.ITPosGet(itPos, "transaction_id", transaction_id, transaction_id.length);
                arccom.ITPosGet(itPos, "auth_code", auth_code, auth_code.length);
                arccom.ITPosGet(itPos, "receipt_number", receipt_number, receipt_number.length);

                String responseCodeHostString = new String(rc, "Cp1251");
                LOG.debug("responseCodeHostString value is " + StringUtils.trim(responseCodeHostString));

                // String.trim removes every char up to U+0020, including zero bytes, so a 20-byte
                // rrn buffer holding 12 digits yields a 12-character string.
                String rrnString = new String(rrn, "Cp1251").trim();
                LOG.debug("rrnString value is " + StringUtils.trim(rrnString));

                String slipString = new String(slip, "Cp1251").trim();
                String transactionIdstring = new String(transaction_id, "Cp1251").trim();
                String receiptNumberString = new String(receipt_number, "Cp1251").trim();
                String auth_code_string = new String(auth_code, "Cp1251").trim();

                LOG.debug("slipString value is " + StringUtils.trim(slipString));
                LOG.debug("transaction_id_string value is " + StringUtils.trim(transactionIdstring));
                LOG.debug("receiptNumberString value is " + StringUtils.trim(receiptNumberString));
                LOG.debug("auth_code_string value is " + StringUtils.trim(auth_code_string));

                // "0" followed by 19 zero bytes trims to "0" and selects the success case. An
                // empty or non-numeric code makes parseInt throw NumberFormatException, which
                // skips the inner catch and ends as UNKNOWN_ERROR.
                int responseCode = Integer.parseInt(StringUtils.trim(responseCodeHostString));

                switch (responseCode) {
                    case 0: {
                        List<String> slips = new ArrayList<>();
                        // Splits on LF or CRLF, so "LINE1\r\nLINE2" gives two slip lines.
                        String[] lines = slipString.split("\\r?\\n");
                        Collections.addAll(slips, lines);
                        PaymentResult paymentResult =
                                new PaymentResult(
                                        new CardPaymentId(rrnString, receiptNumberString, transactionIdstring),
                                        slips,
                                        PinpadError.NO_ERROR
                                );
                        // The native handle is released here on success, and in the inner catch
                        // for a mapped error code.
                        arccom.DeleteITPos(itPos);
                        return Single.just(paymentResult);
                    }
                    // Each mapped code is thrown to the inner catch below, which returns a result
                    // carrying only the error.
                    case 5:
                        throw new PinpadException(PinpadError.OPERATION_DECLINED);
                    case 203:
                        throw new PinpadException(PinpadError.CURRENCY_ERROR);
                    case 401:
                        throw new PinpadException(PinpadError.CARD_PROCESSING_ERROR);
                    case 17:
                        throw new PinpadException(PinpadError.CANCELED_BY_CUSTOMER);
                    default:
                        throw new PinpadException(PinpadError.PINPAD_ERROR);
                }
            } catch (PinpadException pe) {
                LOG.error(pe.getMessage());
                arccom.DeleteITPos(itPos);
                return Single.just(
                        new PaymentResult(null, null, pe.getPinpadError()));
            }
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        return Single.just(new PaymentResult(null, null, PinpadError.UNKNOWN_ERROR));
    }

    @Override
    public Single<PaymentResult> cancelPayment(
            long sum,
            int currencyIsoCode,
            CardPaymentId cardPaymentId) {
        // Each nested conditional reduces to the matching field of cardPaymentId, or to null when
        // cardPaymentId is null, so a missing id sends only amount and currency.
        return makeOperation(sum, currencyIsoCode, VOID,
                cardPaymentId != null ? (cardPaymentId.rrnLink != null ? cardPaymentId.rrnLink : null) : null,
                cardPaymentId != null ? (cardPaymentId.receiptNumber != null ? cardPaymentId.receiptNumber : null) : null,
                cardPaymentId != null ? (cardPaymentId.transactionid != null ? cardPaymentId.transactionid : null) : null
        );

    }

    @Override
    public Single<PaymentResult> makeRefund(
            long sum,
            int currencyIsoCode,
            CardPaymentId cardPaymentId) {
        return makeOperation(sum, currencyIsoCode, REFUND,
                cardPaymentId != null ? (cardPaymentId.rrnLink != null ? cardPaymentId.rrnLink : null) : null,
                cardPaymentId != null ? (cardPaymentId.receiptNumber != null ? cardPaymentId.receiptNumber : null) : null,
                cardPaymentId != null ? (cardPaymentId.transactionid != null ? cardPaymentId.transactionid : null) : null
        );

    }

    @Override
    public Single<Boolean> isOnline() {
        // Tries to load the library on every call, even after an earlier success, then reports the
        // loaded flag.
        loadLibs();
        return Single.just(arccomAlreadyLoaded);
    }

    @Override
    public Single<Boolean> hasSlipPrintSupport() {
        return Single.just(false);
    }

    @Override
    public Single<ShiftCloseResult> closeShift() {
        try {
            // A null handle is thrown outside the inner try, so it reaches the outer catch and is
            // reported as UNKNOWN_ERROR.
            Pointer itpos = arccom.CreateITPos();
            if (itpos == null) {
                throw new PinpadException(PinpadError.AUTH_ERROR);
            }
            try {
                // Runs CLOSE_DAY and ignores the return value; as in makeOperation, response_code
                // decides the outcome.
                arccom.ITPosRun(itpos, CLOSE_DAY);

                byte terminal_id[] = new byte[8];
                byte rc[] = new byte[20];
                byte slip[] = new byte[4096];
                arccom.ITPosGet(itpos, "response_code", rc, rc.length);

                arccom.ITPosGet(itpos, "slip", slip, slip.length);

                arccom.ITPosGet(itpos, "terminal_id", terminal_id, terminal_id.length);

                String responseCodeHostString = new String(rc, "Cp1251");
                LOG.debug("responseCodeHostString value is " + StringUtils.trim(responseCodeHostString));

                String slipString = new String(slip, "Cp1251").trim();
                LOG.debug("slipString value is " + StringUtils.trim(slipString));
                List<String> slips = new ArrayList<>();
                String[] lines = slipString.split("\\r?\\n");
                Collections.addAll(slips, lines);

                String terminalidString = new String(terminal_id, "Cp1251").trim();
                LOG.debug("terminalidString value is " + StringUtils.trim(terminalidString));

                int responseCode = Integer.parseInt(StringUtils.trim(responseCodeHostString));

                // Uses the same response code mapping as makeOperation; on success the terminal id
                // and slip lines are returned.
                switch (responseCode) {
                    case 0: {
                        ShiftCloseResult shiftCloseResult = new ShiftCloseResult(
                                terminalidString, CollectionUtils.isNotEmpty(slips) ? slips : null, PinpadError.NO_ERROR
                        );
                        arccom.DeleteITPos(itpos);
                        return Single.just(shiftCloseResult);
                    }
                    case 5:
                        throw new PinpadException(PinpadError.OPERATION_DECLINED);
                    case 203:
                        throw new PinpadException(PinpadError.CURRENCY_ERROR);
                    case 401:
                        throw new PinpadException(PinpadError.CARD_PROCESSING_ERROR);
                    case 17:
                        throw new PinpadException(PinpadError.CANCELED_BY_CUSTOMER);
                    default:
                        throw new PinpadException(PinpadError.PINPAD_ERROR);
                }
            } catch (PinpadException pe) {
                arccom.DeleteITPos(itpos);
                LOG.error(pe.getMessage());
                return Single.just(new ShiftCloseResult(null, null, pe.getPinpadError()));
            }
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        return Single.just(new ShiftCloseResult(null, null, PinpadError.UNKNOWN_ERROR));
    }

    /**
     * Converts each byte with a plain cast, so bytes 0 to 127 keep their code points, while a
     * negative byte sign-extends: (byte) 0xC0, which is -64, becomes U+FFC0. Null or empty input
     * gives an empty string.
     */
    public static String asciiBytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        char[] result = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            result[i] = (char) bytes[i];
        return new String(result);
    }
}
