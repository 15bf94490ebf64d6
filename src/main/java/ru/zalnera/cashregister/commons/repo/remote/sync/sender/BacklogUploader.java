/*
 * Uploads the whole backlog synchronously: first every unsent shift creation, then the documents
 * of the shifts, sharing one session operation and merging both results. The shift step runs first
 * because the document step holds back every document whose shift-opening document is still
 * unsent.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.sender;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.remote.api.RcApi;

/**
 * Used to upload whole backlog of not synched documents: shift creations first, then the shifts' documents.
 */
public final class BacklogUploader {

    private final DocumentPersistenceSession session;
    private final ShiftCreationSender shifts;
    private final DocumentsSender documents;

    public BacklogUploader() {
        this(null);
    }

    public BacklogUploader(RcApi api) {
        this(api, DocumentsDao.getInstance());
    }

    public BacklogUploader(RcApi api, DocumentsDao documentsDao) {
        session = documentsDao.getSession();
        shifts = new ShiftCreationSender(api, documentsDao);
        documents = new DocumentsSender(api, documentsDao);
    }

    /**
     * Acquires an operation for the whole upload. An exception from acquiring, uploading or
     * closing is returned as a single persistence failure instead of being thrown.
     */
    public UploadResult upload() {
        try (DocumentPersistenceSession.Operation operation = session.acquire()) {
            return upload(operation);
        } catch (Exception e) {
            UploadResult result = new UploadResult();
            result.fail(null, null, null, "persistence", "Cannot acquire document session", e);
            return result;
        }
    }

    public UploadResult upload(DocumentPersistenceSession.Operation operation) {
        // The operation must belong to the session this uploader was built with; the sessions are
        // compared by identity.
        if (operation.session() != session) {
            throw new IllegalArgumentException("Wrong document session");
        }
        UploadResult result = shifts.sendAndAwait(operation);
        result.add(documents.sendAndAwait(operation));
        return result;
    }
}
