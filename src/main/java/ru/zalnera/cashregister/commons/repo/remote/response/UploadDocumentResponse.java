/*
 * Holds the list of error messages returned after a document upload.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.ErrorMessage;

public class UploadDocumentResponse implements Serializable {

    /**
     * This list is read from error_messages. It is stored as received and may be null when the key
     * is absent.
     */
    @SerializedName("error_messages")
    public final List<ErrorMessage> errorMessageList;

    public UploadDocumentResponse(List<ErrorMessage> errorMessageList) {
        this.errorMessageList = errorMessageList;
    }
}
