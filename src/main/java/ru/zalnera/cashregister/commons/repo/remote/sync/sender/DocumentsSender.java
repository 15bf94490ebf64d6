/*
 * Uploads unsent documents to the server, grouped by shift in chunks of ten, and writes each
 * document's acknowledgement back to the local store. There are two paths. sendAndAwait makes
 * synchronous calls under a forked operation and collects every skip, HTTP error and per-document
 * rejection into an UploadResult. send chains asynchronous Retrofit calls one chunk after another
 * and only logs outcomes. Both paths drop shifts whose payment persistence is not ready. The
 * methods that take an operation reject one from another session.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.sender;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.ShiftDocumentPersistence;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.RcApi;
import ru.zalnera.cashregister.commons.repo.remote.request.model.DocumentRemote;
import ru.zalnera.cashregister.commons.repo.remote.request.model.UploadDocumentRequest;
import ru.zalnera.cashregister.commons.repo.remote.response.UploadDocumentResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.model.ErrorMessage;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncConflictScope;

public class DocumentsSender implements Sender {

    private static final Logger LOG = LoggerFactory.getLogger(DocumentsSender.class);
    private final DocumentsDao documentsDao;
    private final DocumentPersistenceSession session;
    private final ShiftsDao shiftsDao;
    private final RcApi api;
    /**
     * Maximum number of documents per upload request. For 23 documents of one shift, the awaited
     * path posts chunks of 10, 10 and 3.
     */
    private final int CHUNK_SIZE = 10;

    /**
     * With a null RcApi, the awaited path takes ApiHelper's shared client each time it sends a
     * chunk.
     */
    public DocumentsSender() {
        this(null);
    }

    DocumentsSender(RcApi api) {
        this(api, DocumentsDao.getInstance());
    }

    /**
     * The session and the shift DAO are taken once from the given DocumentsDao, so every operation
     * passed in later must come from that same session.
     */
    public DocumentsSender(RcApi api, DocumentsDao documentsDao) {
        this.api = api;
        this.documentsDao = documentsDao;
        this.session = documentsDao.getSession();
        shiftsDao = session.shifts();
    }

    /**
     * Sends all unsent documents of acknowledged shifts to server by chunks and waits for the results
     *
     */
    public UploadResult sendAndAwait() {
        // An exception from acquiring, sending or closing the operation is returned as a single
        // persistence failure instead of being thrown.
        try (DocumentPersistenceSession.Operation operation = session.acquire()) {
            return sendAndAwait(operation);
        } catch (Exception e) {
            UploadResult result = new UploadResult();
            result.fail(null, null, null, "persistence", "Cannot acquire document session", e);
            return result;
        }
    }

    /**
     * Package-private entry point used by BacklogUploader after shift creation. It rejects an
     * operation from a different session, comparing by identity.
     */
    UploadResult sendAndAwait(DocumentPersistenceSession.Operation operation) {
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        // The forked operation spans only sendCaptured and is closed whatever that method returns
        // or throws; the caller still owns and closes the parent.
        try (DocumentPersistenceSession.Operation continuation = operation.fork()) {
            return sendCaptured();
        }
    }

    /**
     * Reads the pending documents, groups them by shift, drops blocked shifts, then uploads each
     * shift's chunks synchronously. Within a shift the first failing chunk stops that shift, but
     * later shifts are still tried.
     */
    private UploadResult sendCaptured() {
        UploadResult result = new UploadResult();
        try {
            Set<String> pendingShifts = new HashSet<>();
            // Shifts that still have an unsent opening document are collected first, so that their
            // documents are held back.
            for (Document opening : documentsDao.getUnsentDocuments(true)) {
                pendingShifts.add(opening.getShift().getId());
            }
            // LinkedHashMap keeps the shifts in the order their first document was read, which is
            // also the upload order.
            Map<String, List<Document>> groups = new LinkedHashMap<>();
            List<Document> candidates = new ArrayList<>(documentsDao.getUnsentDocuments(false));
            for (Document document : candidates) {
                String shiftId = document.getShift() == null ? null : document.getShift().getId();
                // A document with no shift, or whose shift is still pending, is reported as
                // shift_not_sent and left unsent.
                if (shiftId == null || pendingShifts.contains(shiftId)) {
                    result.fail(shiftId, document.getId(), null, "shift_not_sent", "Shift creation is not acknowledged", null);
                } else {
                    groups.computeIfAbsent(shiftId, ignored -> new ArrayList<>()).add(document);
                }
            }
            // Removes the groups whose payment persistence is not ready and merges the reasons
            // into the result before any network call.
            result.add(excludeIncompleteShifts(groups));
            for (Map.Entry<String, List<Document>> entry : groups.entrySet()) {
                String shiftId = entry.getKey();
                List<Document> documents = entry.getValue();
                for (int offset = 0; offset < documents.size(); offset += CHUNK_SIZE) {
                    // subList is a view, not a copy; at offset 20 of 23 documents the chunk covers
                    // indices 20 to 22.
                    List<Document> chunk = documents.subList(offset, Math.min(offset + CHUNK_SIZE, documents.size()));
                    try {
                        // The shift row is reloaded for each chunk and the request is built
                        // strictly, so a missing shift or document type throws and ends up in the
                        // document_upload failure below.
                        Response<UploadDocumentResponse> response = (api == null
                                ? ApiHelper.INSTANCE.getRcApi()
                                : api).sendDocuments(shiftId, generateRequestStrict(shiftsDao.getDao().queryForId(shiftId), chunk)).execute();
                        // A non-2xx reply fails the whole shift with its HTTP code and skips its
                        // remaining chunks; chunks saved earlier stay acknowledged.
                        if (!response.isSuccessful()) {
                            result.fail(shiftId, null, response.code(), "http", response.message(), null);
                            break;
                        }
                        // A successful reply without a body gives no outcome for each document, so
                        // nothing in this chunk is marked as sent.
                        if (response.body() == null) {
                            result.fail(shiftId, null, response.code(), "empty_response", "Missing document acknowledgement", null);
                            break;
                        }
                        // Saves the outcome for each document. A row that fails to update throws,
                        // which ends this shift's upload.
                        updateDocumentsStrict(response.body(), chunk, result);
                    } catch (Exception e) {
                        result.fail(shiftId, null, null, "document_upload", "Cannot upload documents", e);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Failures outside the per-chunk try, such as reading pending documents or payment
            // states, end the whole run with one persistence failure.
            result.fail(null, null, null, "persistence", "Cannot read pending documents", e);
        }
        return result;
    }

    @Override
    public void send() {
        // The acquired operation is closed when this method returns, while each chunk's forked
        // operation stays open until its callback runs.
        try (DocumentPersistenceSession.Operation operation = session.acquire()) {
            sendLegacy(operation, null);
        }
    }

    /**
     * Each chunk gets a token forked from the scope's main token; the token is released together
     * with the chunk's operation when its callback ends.
     */
    public void send(SyncConflictScope scope, DocumentPersistenceSession.Operation operation) {
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        try (DocumentPersistenceSession.Operation child = operation.fork()) {
            sendLegacy(child, scope.main());
        }
    }

    private void sendLegacy(DocumentPersistenceSession.Operation operation, SyncConflictScope.Token root) {
        // Reads through getNotSyncDocuments and relies on groupByShift to drop the documents of
        // shifts still awaiting creation.
        List<Document> candidates = new ArrayList<>(documentsDao.getNotSyncDocuments());
        Map<String, List<Document>> shifts = groupByShift(candidates);
        // Blocked shifts are only logged here; nothing is written to their documents.
        UploadResult excluded = excludeIncompleteShifts(shifts);
        for (UploadResult.Failure failure : excluded.getFailures()) {
            LOG.warn("Skipping document upload for shift {}: {} ({})", failure.shiftId, failure.message, failure.code, failure.cause);
        }
        // Each shift starts its own callback chain, so chunks of different shifts can be in flight
        // at the same time.
        for (Map.Entry<String, List<Document>> entry : shifts.entrySet()) {
            LOG.debug("Sending {} documents to the server", entry.getValue().size());
            startChunk(entry.getKey(), entry.getValue(), operation, root);
        }
    }

    /**
     * Changes the map passed in: it removes every shift whose payment persistence state is not
     * ready and returns one failure for each removed shift.
     */
    private UploadResult excludeIncompleteShifts(Map<String, List<Document>> groups) {
        UploadResult excluded = new UploadResult();
        Iterator<Map.Entry<String, List<Document>>> it = groups.entrySet().iterator();
        while (it.hasNext()) {
            String shiftId = it.next().getKey();
            ShiftDocumentPersistence.State state = documentsDao.getPaymentPersistenceState(shiftId);
            if (!state.isReady()) {
                // A state with a recorded failure is reported as payment_persistence_failed along
                // with that cause; otherwise the shift is only deferred as pending.
                boolean failed = state.failure != null;
                excluded.fail(
                        shiftId,
                        null,
                        null,
                        failed ? "payment_persistence_failed" : "payment_persistence_pending",
                        failed ? "Payment persistence failed" : "Payment persistence is pending; upload deferred",
                        state.failure
                );
                // Removing through the iterator keeps the walk over entrySet valid.
                it.remove();
            }
        }
        return excluded;
    }

    /**
     * Forks a token and an operation for one link of the chunk chain. If forking the operation
     * fails, the token just forked is closed before the exception is rethrown.
     */
    private void startChunk(
            String shiftId,
            List<Document> documents,
            DocumentPersistenceSession.Operation parent,
            SyncConflictScope.Token parentToken
    ) {
        SyncConflictScope.Token token = parentToken == null ? null : parentToken.fork();
        DocumentPersistenceSession.Operation operation;
        try {
            operation = parent.fork();
        } catch (RuntimeException | Error e) {
            if (token != null) {
                token.close();
            }
            throw e;
        }
        sendByChunks(shiftId, documents, operation, token);
    }

    /**
     * Closes the chunk's operation and then its token; the finally makes sure the token is closed
     * even when closing the operation throws.
     */
    private void releaseBatch(DocumentPersistenceSession.Operation operation, SyncConflictScope.Token token) {
        try {
            operation.close();
        } finally {
            if (token != null) {
                token.close();
            }
        }
    }

    /**
     * Sends the first ten documents asynchronously and, on success, starts the rest as a new link.
     * For example, 23 documents go out as 10, then 10, then 3, one request at a time.
     */
    private void sendByChunks(
            String shiftId,
            List<Document> documents,
            DocumentPersistenceSession.Operation operation,
            SyncConflictScope.Token token
    ) {
        boolean hasMoreChunks = documents.size() > CHUNK_SIZE;
        List<Document> chunk = hasMoreChunks
                ? documents.subList(0, CHUNK_SIZE)
                : documents;
        try {
            ApiHelper.INSTANCE.sendDocuments(
                    shiftId, generateRequest(shiftsDao.queryForId(shiftId), chunk)
            ).enqueue(new Callback<UploadDocumentResponse>() {
                @Override
                public void onResponse(Call<UploadDocumentResponse> call, Response<UploadDocumentResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                            LOG.debug("{} documents successfully send to the server", chunk.size());
                            // Marks the chunk from the response body. A null body leaves every
                            // document marked as sent, because errorsByDocument then returns an
                            // empty map.
                            updateDocuments(response.body(), chunk);
                            // The next link is forked from this chunk's operation and token before
                            // the finally below releases them, so the fork happens while they are
                            // still open.
                            if (hasMoreChunks) {
                                startChunk(
                                        shiftId,
                                        documents.subList(CHUNK_SIZE, documents.size()),
                                        operation,
                                        token
                                );
                            }
                        } else {
                            LOG.error("Failed to send {} {}", shiftId, response.message());
                        }
                    } finally {
                        // Runs after both success and HTTP errors; a failing chunk ends the chain
                        // for its shift, with no retry.
                        releaseBatch(operation, token);
                    }
                }

                // Network or conversion failures are only logged, and they end the chain for this
                // shift.
                @Override
                public void onFailure(Call<UploadDocumentResponse> call, Throwable throwable) {
                    try {
                        LOG.error("Failed to send {}", shiftId, throwable);
                    } finally {
                        releaseBatch(operation, token);
                    }
                }
            });
        } catch (RuntimeException | Error e) {
            releaseBatch(operation, token);
            throw e;
        }
    }

    /**
     * Drops documents without a shift or shift id, as well as documents of any shift returned by
     * getNotSyncOpenShift, then groups the rest by shift id.
     */
    private Map<String, List<Document>> groupByShift(List<Document> documents) {
        LOG.debug("Enter groupByShift() with {} documents", documents.size());
        // Only open-shift documents with a non-null id add their shift id to the exclusion set.
        Set<String> notSyncedShifts =
                Stream.of(documentsDao.getNotSyncOpenShift())
                        .filter(d -> d.getId() != null)
                        .map(d -> d.getShift().getId())
                        .collect(Collectors.toSet());
        LOG.debug("Found {} not synced shifts on groupByShift()", notSyncedShifts != null ? notSyncedShifts.size() : 0);

        return Stream.of(documents)
                .filter(d -> d.getShift() != null)
                .filter(d -> d.getShift().getId() != null)
                .filter(d -> {
                    LOG.debug("Filter document {} with shift {} in groupByShift()", d.getId(), d.getShift().getId());
                    if (notSyncedShifts != null) {
                        return !notSyncedShifts.contains(d.getShift().getId());
                    } else {
                        return false;
                    }
                })
                .collect(Collectors.groupingBy(d -> d.getShift().getId()));
    }

    /**
     * Indexes server errors by document id. A later error with the same id replaces an earlier
     * one, and a null response or null list gives an empty map.
     */
    private Map<String, ErrorMessage> errorsByDocument(UploadDocumentResponse response) {
        Map<String, ErrorMessage> errors = new HashMap<>();
        if (response != null && response.errorMessageList != null) {
            for (ErrorMessage error : response.errorMessageList) {
                errors.put(error.id, error);
            }
        }
        return errors;
    }

    private void updateDocuments(UploadDocumentResponse response, List<Document> documents) {
        Map<String, ErrorMessage> docsWithErrors = errorsByDocument(response);
        for (Document document : documents) {
            ErrorMessage errorMessage = docsWithErrors.get(document.getId());
            // A document with no error, or whose error reports that it already exists, counts as
            // sent; any other error keeps it unsent and stores the code and message on it.
            if (errorMessage != null && !errorMessage.isAlreadyExists()) {
                document.setSentToBack(false);
                document.setErrorCode(errorMessage.code);
                document.setComment(errorMessage.message);
            } else {
                document.setSentToBack(true);
            }
        }
        // The whole chunk is saved in one batch. A failure is only logged, so the in-memory flags
        // can differ from the stored rows.
        try {
            documentsDao.batchUpdate(documents);
        } catch (SQLException e) {
            LOG.error("Failed to update documents", e);
        }
    }

    /**
     * Strict counterpart used by the awaited path. Every rejection is recorded in the result, and
     * each document must update exactly one row, otherwise the shift's upload stops.
     */
    private void updateDocumentsStrict(UploadDocumentResponse response, List<Document> documents, UploadResult result) throws SQLException {
        if (response == null) {
            throw new SQLException("Missing document acknowledgement");
        }
        Map<String, ErrorMessage> docsWithErrors = errorsByDocument(response);
        for (Document document : documents) {
            ErrorMessage errorMessage = docsWithErrors.get(document.getId());
            // The already_exists code is matched ignoring case, so a duplicate upload still marks
            // the document as sent.
            if (errorMessage == null || "already_exists".equalsIgnoreCase(errorMessage.code)) {
                document.setSentToBack(true);
            } else {
                document.setSentToBack(false);
                document.setErrorCode(errorMessage.code);
                document.setComment(errorMessage.message);
                result.fail(document.getShift().getId(), document.getId(), null, errorMessage.code, errorMessage.message, null);
            }
            // Documents are saved one by one, so those before a failing update stay saved, while
            // later ones in the chunk are not updated.
            if (documentsDao.getDao().update(document) != 1) {
                throw new SQLException("Document acknowledgement was not saved");
            }
            // Only documents that were marked as sent and saved count as acknowledged.
            if (document.isSentToBack()) {
                result.acknowledged();
            }
        }
    }

    /**
     * Lenient builder for the legacy path: a document type that cannot be refreshed is logged, and
     * the document is still mapped.
     */
    private UploadDocumentRequest generateRequest(Shift shift, List<Document> documents) {
        List<DocumentRemote> remoteDocuments = new ArrayList<>();
        DocumentType correctionDocumentType = session.documentTypes().getByName("CORRECTIONS");
        DocumentType saleDocumentType = session.documentTypes().getByName("RETAIL_SALE");
        for (Document document : documents) {
            try {
                session.documentTypes().refresh(document.getDocumentType());
            } catch (SQLException e) {
                LOG.error("Failed to generate request", e);
            }
            remoteDocuments.add(mapDocument(document, shift, correctionDocumentType, saleDocumentType));
        }
        return new UploadDocumentRequest(remoteDocuments);
    }

    /**
     * Strict builder: looks up both reference types by DOC_TYPE_NAME and throws SQLException if
     * the shift or either type is missing, or if refreshing a document's type does not return one
     * row.
     */
    private UploadDocumentRequest generateRequestStrict(Shift shift, List<Document> documents) throws SQLException {
        List<DocumentRemote> remoteDocuments = new ArrayList<>();
        DocumentType correctionDocumentType = session.documentTypes().getDao().queryBuilder().where()
                .eq("DOC_TYPE_NAME", "CORRECTIONS").queryForFirst();
        DocumentType saleDocumentType = session.documentTypes().getDao().queryBuilder().where()
                .eq("DOC_TYPE_NAME", "RETAIL_SALE").queryForFirst();
        if (shift == null || correctionDocumentType == null || saleDocumentType == null) {
            throw new SQLException("Missing shift or document type for upload");
        }
        for (Document document : documents) {
            if (session.documentTypes().getDao().refresh(document.getDocumentType()) != 1) {
                throw new SQLException("Cannot read document type for upload");
            }
            remoteDocuments.add(mapDocument(document, shift, correctionDocumentType, saleDocumentType));
        }
        return new UploadDocumentRequest(remoteDocuments);
    }

    /**
     * A document whose type equals the CORRECTIONS type is sent with the RETAIL_SALE type; every
     * other document keeps its own type.
     */
    private DocumentRemote mapDocument(Document document, Shift shift, DocumentType correctionType, DocumentType saleType) {
        return new DocumentRemote(document, shift, correctionType.equals(document.getDocumentType())
                ? saleType
                : document.getDocumentType(), session.sku(), session.items());
    }

    @Override
    public String toString() {
        return DocumentsSender.class.getSimpleName();
    }
}
