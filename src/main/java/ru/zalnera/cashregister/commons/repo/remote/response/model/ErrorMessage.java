package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

/**
 * The server's error for one uploaded document, keyed by the document id.
 */
public class ErrorMessage implements Serializable {

    private static final String ALREADY_EXISTS = "already_exists";

    public final String id;
    public final String code;
    public final String message;

    public ErrorMessage(String id, String code, String message) {
        this.id = id;
        this.code = code;
        this.message = message;
    }

    /**
     * The document is already on the server, so it counts as sent. The code is compared ignoring
     * case.
     */
    public boolean isAlreadyExists() {
        // Calling equalsIgnoreCase on the constant keeps a null code from throwing; a null code
        // gives false.
        return ALREADY_EXISTS.equalsIgnoreCase(code);
    }
}
