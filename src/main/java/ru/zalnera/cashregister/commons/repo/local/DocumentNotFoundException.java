/*
 * Checked exception raised when a requested receipt document cannot be provided.
 */
package ru.zalnera.cashregister.commons.repo.local;

public class DocumentNotFoundException extends Exception {
    public DocumentNotFoundException(String message) {
        super(message);
    }
}
