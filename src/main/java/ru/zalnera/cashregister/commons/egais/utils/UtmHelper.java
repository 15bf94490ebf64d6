/*
 * Talks to a UTM host on behalf of a cash register: it checks that the host answers and registers
 * V4 cheques. Each public operation builds a request model, hands it to a NetworkExecutor aimed at
 * the UTM host address and runs it synchronously, so callbacks have filled the result object
 * before the method returns. Registration first validates the UTM mode, bottle list, shift and
 * receipt numbers. It then copies either the server answer or the parsed error, together with the
 * UTM's identity data, into a UtmRegistration.
 */
package ru.zalnera.cashregister.commons.egais.utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;
import ru.zalnera.cashregister.commons.egais.model.TotalDocsRequest;
import ru.zalnera.cashregister.commons.egais.model.UrlResponse;
import ru.zalnera.cashregister.commons.egais.model.Utm;
import ru.zalnera.cashregister.commons.egais.model.UtmRegistration;
import ru.zalnera.cashregister.commons.egais.model.v4.ChequeV4FileRequest;
import ru.zalnera.cashregister.commons.egais.model.v4.DocumentsV4;

public final class UtmHelper {
    private static final Logger LOG = LoggerFactory.getLogger(UtmHelper.class);
    /**
     * Local date-time with milliseconds and no time zone part.
     */
    private static final String UTM_DATE_TIME_V4 = "yyyy-MM-dd\'T\'HH:mm:ss.SSS";
    private final Utm utm;
    private final NetworkExecutor executor;
    private final EgaisErrorParser egaisErrorParser;

    public UtmHelper(Utm utm) {
        LOG.debug("Creating new instance of UtmHelper class!");
        this.utm = utm;
        this.executor = new NetworkExecutor(utm.getHostAddress());
        this.egaisErrorParser = new EgaisErrorParser();
    }

    /**
     * A new SimpleDateFormat is created per call because that class is not safe to share between
     * threads.
     */
    public static String getUtmDateString() {
        return new SimpleDateFormat(UTM_DATE_TIME_V4).format(new Date());
    }

    /**
     * Returns null when the total-docs request succeeds and its response could be parsed,
     * otherwise a short error text. The parsed result itself is discarded.
     */
    @Nullable
    public String checkConnection() {
        LOG.debug("Method: \"checkConnection\"");
        final ConnectionAnswer answer = new ConnectionAnswer();

        final TotalDocsRequest request = new TotalDocsRequest();
        final Callback callback = new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                final String err = "Ошибка во время отправки запроса";
                LOG.info(err, e);
                answer.error = err;
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    LOG.debug("Trying to build result of response");
                    request.buildResult(response);
                } catch (IOException e) {
                    final String err = "Ошибка во время получения ответа";
                    LOG.error(err, e);
                    answer.error = err;
                }
            }
        };
        // Synchronous execution guarantees the callback has written answer.error before it is read
        // on the next line.
        executor.execute(request, callback, false);
        return answer.error;
    }

    @Nullable
    public String checkData() {
        LOG.debug("Method: \"checkData\"");
        final ConnectionAnswer answer = new ConnectionAnswer();

        // No step assigns the error, so this returns null.
        return answer.error;
    }

    /**
     * Mutable holder that lets the anonymous callback pass its error back, since captured locals
     * cannot be reassigned.
     */
    private class ConnectionAnswer {
        private String error;
    }

    public interface UtmCallback {
        void onCall(UtmRegistration registration);
    }

    /**
     * Collects every violation before failing, so one exception lists them all. For example, a
     * null shift and a receipt of 0 give "Shift number cannot be null; Receipt number must be only
     * positive".
     */
    private void checkCorrectness(Utm utm, List<? extends SimpleXmlMarker> bottles, Long shiftNumber, Long receiptNumber) throws IllegalArgumentException{
        LOG.debug("Method: \"checkCorrectness\"");
        final List<String> errors = new ArrayList<>(6);
        // Only a UTM in FULLY usage mode may register cheques.
        if (utm == null || utm.getUsage() != Utm.Usage.FULLY) {
            errors.add("illegal utm mode");
        }

        if (bottles == null || bottles.isEmpty()) {
            errors.add("bottles is empty");
        }

        if (shiftNumber == null) {
            errors.add("Shift number cannot be null");
        } else if (shiftNumber < 1) {
            errors.add("Shift number must be only positive");
        }

        if (receiptNumber == null) {
            errors.add("Receipt number cannot be null");
        } else if (receiptNumber < 1) {
            errors.add("Receipt number must be only positive");
        }

        if (!errors.isEmpty()) {
            final String err = String.join("; ", errors);
            LOG.error(err);
            throw new IllegalArgumentException(err);
        }
    }

    @NotNull
    private ChequeV4FileRequest createChequeV4Request(DocumentsV4 documentsV4, Long shiftNumber, Long receiptNumber) throws IllegalArgumentException {
        LOG.debug("Method: \"createChequeV4Request\"");
        // The catering list inside the cheque content is what gets checked as the bottle list.
        checkCorrectness(utm, documentsV4.getDocument().getChequeV4().getContent().getCatering(), shiftNumber, receiptNumber);

        return new ChequeV4FileRequest(documentsV4);
    }

    /**
     * Fills the registration from a transport failure. The exception message goes into the
     * response text, and, stripped of its prefix before a colon, into the error field.
     */
    private void fail(final UtmRegistration reg, final String message, final ChequeV4FileRequest req, final Long shiftNumber, final Long receiptNumber) {
        reg.setUrlResponse(new UrlResponse("Cannot execute request. Error: " + message));
        reg.setCheque(req.getRequestData());
        reg.setError(egaisErrorParser.parse(message));
        reg.setDateTime(utm.getDateTime());
        reg.setName(utm.getName());
        reg.setInn(utm.getInn());
        reg.setKpp(utm.getKpp());
        reg.setKassa(utm.getKkmNumber());
        reg.setShift(String.valueOf(shiftNumber));
        reg.setNumber(String.valueOf(receiptNumber));
    }

    private void onResponse(final UtmRegistration reg, final Response resp, final ChequeV4FileRequest req, final Long shiftNumber, final Long receiptNumber) {
        final UrlResponse urlResponse = req.buildResult(resp);
        final String error = urlResponse.getError();
        // A null or blank error counts as success. Otherwise the raw error goes into the response
        // text and its parsed part into the error field.
        if (error == null || error.trim().isEmpty()) {
            reg.setUrlResponse(urlResponse);
            reg.setCheque(req.getRequestData());
        } else {
            reg.setUrlResponse(new UrlResponse("Cannot execute request. Error: " + error));
            reg.setCheque(req.getRequestData());
            reg.setError(egaisErrorParser.parse(error));
        }
        // The UTM identity, the register number and the shift and receipt numbers are recorded for
        // success and error alike.
        reg.setDateTime(utm.getDateTime());
        reg.setName(utm.getName());
        reg.setInn(utm.getInn());
        reg.setKpp(utm.getKpp());
        reg.setKassa(utm.getKkmNumber());
        reg.setShift(String.valueOf(shiftNumber));
        reg.setNumber(String.valueOf(receiptNumber));
    }

    /**
     * Validation errors surface as IllegalArgumentException before any network call. After that,
     * the registration is filled by fail or onResponse before it is returned, because execution is
     * synchronous.
     */
    public UtmRegistration registerV4(DocumentsV4 documentsV4, Long shiftNumber, Long receiptNumber) {
        LOG.debug("Method: \"registerV4\"");
        final UtmRegistration result = new UtmRegistration();

        final ChequeV4FileRequest request = createChequeV4Request(documentsV4, shiftNumber, receiptNumber);
        executor.execute(request, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                LOG.error("Request FAILURE!", e);
                fail(result, e.getMessage(), request, shiftNumber, receiptNumber);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                UtmHelper.this.onResponse(result, response, request, shiftNumber, receiptNumber);
            }
        }, false);
        return result;
    }
}
