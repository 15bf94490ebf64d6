/*
 * Unchecked exception for a request body that could not be built; it keeps the underlying cause.
 */
package ru.zalnera.cashregister.commons.egais.exception;

public class BodyCreateException extends RuntimeException {
    public BodyCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
