/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package ru.zalnera.cashregister.commons.egais.exception;

public class RequestDataException extends Exception {
    public RequestDataException(String message) {
        super(message);
    }
}
