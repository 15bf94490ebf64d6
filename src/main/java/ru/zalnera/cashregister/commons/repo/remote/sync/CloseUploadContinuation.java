/*
 * Defers one backlog upload tied to a shift close, so that it can run later on its own forked
 * document persistence operation. capture checks that the DAO shares the parent's session, then
 * builds a continuation whose upload runs a BacklogUploader. The constructor records the session
 * generation and forks the parent operation. A runner must win claim() before calling execute(),
 * and release() closes the fork. close() performs the same release and completes the result with a
 * local failure, but only when no one claimed the continuation first.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

import io.reactivex.subjects.SingleSubject;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.BacklogUploader;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.UploadResult;

public final class CloseUploadContinuation implements AutoCloseable {
    public final String generation;
    public final String shiftId;
    public final String operationId;
    final DocumentPersistenceSession session;
    /**
     * A single-value subject that consumers wait on; close() emits into it only when close()
     * itself wins the claim.
     */
    final SingleSubject<UploadResult> result = SingleSubject.create();
    private final DocumentPersistenceSession.Operation operation;
    private final Upload upload;
    private boolean claimed;

    public static CloseUploadContinuation capture(DocumentsDao documents, String shiftId, 
            String operationId, DocumentPersistenceSession.Operation parent) {
        // This is a reference comparison. The DAO must hold the very same session object as the
        // parent, because the upload runs on an operation forked from that parent but reads
        // through this DAO.
        if (parent.session() != documents.getSession()) throw new IllegalArgumentException("Wrong document session");
        return new CloseUploadContinuation(shiftId, operationId, parent,
                operation -> new BacklogUploader(null, documents).upload(operation));
    }

    CloseUploadContinuation(String shiftId, String operationId, DocumentPersistenceSession.Operation parent, 
            Upload upload) {
        if (shiftId == null || operationId == null || upload == null)
            throw new IllegalArgumentException("Missing close upload identity");
        this.session = parent.session();
        this.generation = session.getGeneration();
        this.shiftId = shiftId;
        this.operationId = operationId;
        this.upload = upload;
        // The fork is taken last, after every argument check. A rejected argument therefore never
        // leaves behind a forked operation that would need closing.
        this.operation = parent.fork();
    }

    /**
     * This is a synchronized test-and-set: the first caller gets true and every later caller gets
     * false. As a result, a runner and close() can never both take ownership of the fork.
     */
    synchronized boolean claim() {
        if (claimed) return false;
        claimed = true;
        return true;
    }

    UploadResult execute() throws Exception { return upload.run(operation); }

    void release() { operation.close(); }

    /**
     * Including the session generation means that two continuations for the same shift and
     * operation, created under different generations, do not count as the same.
     */
    boolean sameIdentity(CloseUploadContinuation other) {
        return generation.equals(other.generation) && shiftId.equals(other.shiftId) && operationId.equals(other.operationId);
    }

    // Completes the result with a local failure if the continuation was never claimed for execution
    @Override public void close() {
        // If a runner has already claimed the continuation, close() returns at once and leaves
        // both the release and the result to that claimer.
        if (!claim()) return;
        release();
        result.onSuccess(UploadResult.localFailure(shiftId, "not_started", new IllegalStateException("Close upload continuation was abandoned")));
    }

    interface Upload { UploadResult run(DocumentPersistenceSession.Operation operation) throws Exception; }
}
