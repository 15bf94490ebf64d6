/*
 * Uploads unsent shift-start documents as createShift requests, one synchronous call per document,
 * and saves on each document whether the server accepted it. The send methods run a legacy loop
 * over getNotSyncOpenShift that only logs failures. sendAndAwait reads getUnsentDocuments(true)
 * and returns an UploadResult holding every failure and acknowledgement. Both paths build the
 * request from the shift row, decide acceptance with isAccepted and save the document afterwards.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.sender;

import com.google.gson.Gson;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.RcApi;
import ru.zalnera.cashregister.commons.repo.remote.request.CreateShiftRequest;
import ru.zalnera.cashregister.commons.repo.remote.request.model.StartShiftDocument;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterShiftsResponse;

public class ShiftCreationSender implements Sender {

    private static final Logger LOG = LoggerFactory.getLogger(ShiftCreationSender.class);
    private final DocumentsDao documentsDao;
    private final DocumentPersistenceSession session;
    private final RcApi api;

    public ShiftCreationSender() {
        this(null);
    }

    ShiftCreationSender(RcApi api) {
        this(api, DocumentsDao.getInstance());
    }

    /**
     * The api may be null, in which case each request takes ApiHelper's shared client when it is
     * executed.
     */
    public ShiftCreationSender(RcApi api, DocumentsDao documentsDao) {
        this.api = api;
        this.documentsDao = documentsDao;
        this.session = documentsDao.getSession();
    }

    @Override
    public void send() {
        // Keeps an acquired operation open for the whole legacy loop and closes it on return.
        try (DocumentPersistenceSession.Operation operation = session.acquire()) {
            sendLegacy();
        }
    }

    public void send(DocumentPersistenceSession.Operation operation) {
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        try (DocumentPersistenceSession.Operation child = operation.fork()) {
            sendLegacy();
        }
    }

    /**
     * An exception from executing the request or saving one document is logged, and the loop moves
     * on to the next document.
     */
    private void sendLegacy() {
        List<Document> openDocuments = documentsDao.getNotSyncOpenShift();

        LOG.debug("Sending {} documents about shift start", openDocuments.size());

        for (Document document : openDocuments) {
            Shift shift = session.shifts().queryForId(document.getShift().getId());

            CreateShiftRequest request = createRequest(document, shift);
            try {
                Response<CashRegisterShiftsResponse> response = execute(request);
                CashRegisterShiftsResponse error = null;
                // Reading the error body can fail with IOException; this is only logged, and the
                // response is then judged without a parsed error.
                try {
                    error = readError(response);
                } catch (IOException readFailure) {
                    LOG.error("Cannot read shift error response", readFailure);
                }
                if (isAccepted(response, error)) {
                    document.setSentToBack(true);
                } else if (error != null) {
                    document.setErrorCode(error.getCode());
                    document.setComment(error.getMessage());
                }
                // The document is saved whether or not it was accepted.
                documentsDao.update(document);

                if (!response.isSuccessful()) {
                    LOG.error(
                            "Error while sending document about shift start: HTTP {}, code {}, message {}",
                            response.code(),
                            error == null ? null : error.getCode(),
                            error == null ? response.message() : error.getMessage()
                    );
                }

            } catch (Exception e) {
                LOG.error("Failed to send document {}", document, e);
            }
        }
    }

    public UploadResult sendAndAwait() {
        try (DocumentPersistenceSession.Operation operation = session.acquire()) {
            return sendAndAwait(operation);
        } catch (Exception e) {
            UploadResult result = new UploadResult();
            result.fail(null, null, null, "persistence", "Cannot acquire document session", e);
            return result;
        }
    }

    /**
     * Rejects an operation from another session, comparing by identity, and forks a continuation
     * that is closed when sendCaptured ends.
     */
    UploadResult sendAndAwait(DocumentPersistenceSession.Operation operation) {
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        try (DocumentPersistenceSession.Operation continuation = operation.fork()) {
            return sendCaptured();
        }
    }

    /**
     * Each document is uploaded in its own try, so a failure is recorded and the next document is
     * still tried.
     */
    private UploadResult sendCaptured() {
        UploadResult result = new UploadResult();
        List<Document> openDocuments;
        try {
            openDocuments = documentsDao.getUnsentDocuments(true);
        } catch (Exception e) {
            result.fail(null, null, null, "persistence", "Cannot read pending shifts", e);
            return result;
        }
        for (Document document : openDocuments) {
            // Declared outside the try so the catch can report the shift; it stays null if
            // getShift() throws.
            String shiftId = null;
            try {
                shiftId = document.getShift().getId();
                Shift shift = session.shifts().getDao().queryForId(shiftId);
                Response<CashRegisterShiftsResponse> response = execute(createRequest(document, shift));
                CashRegisterShiftsResponse error = readError(response);
                boolean accepted = isAccepted(response, error);
                // The sent flag is written both ways, so a flag set earlier is cleared on
                // rejection.
                document.setSentToBack(accepted);
                if (!accepted) {
                    // Without a parsed error body, the error code is null and the HTTP reason
                    // phrase becomes the comment.
                    document.setErrorCode(error == null ? null : error.getCode());
                    document.setComment(error == null ? response.message() : error.getMessage());
                    result.fail(shiftId, document.getId(), response.code(), document.getErrorCode(), document.getComment(), null);
                }
                // An update that changes no row throws, which turns this document into a
                // shift_upload failure and skips its acknowledgement.
                if (documentsDao.getDao().update(document) != 1) {
                    throw new SQLException("Shift acknowledgement was not saved");
                }
                if (accepted) {
                    result.acknowledged();
                }
            } catch (Exception e) {
                result.fail(shiftId, document.getId(), null, "shift_upload", "Cannot upload shift", e);
            }
        }
        return result;
    }

    /**
     * The shift's soft number becomes the request number and its hard number the external number;
     * both are sent as strings, so 7 becomes "7".
     */
    private CreateShiftRequest createRequest(Document document, Shift shift) {
        CreateShiftRequest request = new CreateShiftRequest();
        request.setId(document.getShift().getId());
        request.setNumber(String.valueOf(shift.getSoftShiftNumber()));
        request.setExtNumber(String.valueOf(shift.getHardShiftNumber()));
        request.setStartDocument(
                new StartShiftDocument(document, shift.getUser().getId())
        );
        return request;
    }

    private Response<CashRegisterShiftsResponse> execute(CreateShiftRequest request) throws IOException {
        return (api == null ? ApiHelper.INSTANCE.getRcApi() : api).createShift(request).execute();
    }

    /**
     * Returns null for a successful response or one without an error body. A body that is not
     * valid JSON for the response type is logged and also gives null, while an IOException from
     * reading the body is thrown.
     */
    private CashRegisterShiftsResponse readError(Response<CashRegisterShiftsResponse> response) throws IOException {
        if (response.isSuccessful() || response.errorBody() == null) {
            return null;
        }
        try {
            return new Gson().fromJson(response.errorBody().string(), CashRegisterShiftsResponse.class);
        } catch (RuntimeException parseError) {
            LOG.debug("Cannot parse shift error response", parseError);
            return null;
        }
    }

    /**
     * A non-2xx response still counts as accepted when its parsed error code is already_exists in
     * any letter case, such as ALREADY_EXISTS.
     */
    private boolean isAccepted(Response<CashRegisterShiftsResponse> response, CashRegisterShiftsResponse error) {
        return response.isSuccessful()
                || (error != null && "already_exists".equalsIgnoreCase(error.getCode()));
    }

    @Override
    public String toString() {
        return ShiftCreationSender.class.getSimpleName();
    }
}
