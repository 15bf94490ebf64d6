/*
 * Wraps a list of DocumentRemote for upload, which Gson writes under the key "documents". The list
 * is stored as given.
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

import java.util.List;

public class UploadDocumentRequest {
    public final List<DocumentRemote> documents;

    public UploadDocumentRequest(List<DocumentRemote> documents) {
        this.documents = documents;
    }
}
