/*
 * Immutable outcome of a receipt operation: either success with a receipt number and date, or
 * failure with error text and, optionally, the exception.
 */
package ru.zalnera.cashregister.commons.kkt.model;

import java.util.Date;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;

public class ChequeResult {
    public final boolean isSuccessful;
    public final String error;
    public final String number;
    public final Date date;
    public final CashRegisterException exception;

    /**
     * Success constructor; error and exception are null.
     */
    public ChequeResult(String chequeNum, Date chequeDate) {
        isSuccessful = true;
        error = null;
        number = chequeNum;
        date = chequeDate;
        exception = null;
    }

    public ChequeResult(String error) {
        // A null or blank error counts as success; for example, " " sets isSuccessful to true.
        // number is always "n/a" and date is null.
        isSuccessful = null == error || error.trim().isEmpty();
        this.error = error;
        number = "n/a";
        date = null;
        exception = null;
    }

    public ChequeResult(CashRegisterException exception) {
        // A null exception yields success with a null error; otherwise error holds the exception's
        // message.
        isSuccessful = exception == null;
        this.error = exception != null ? exception.getMessage() : null;
        number = "n/a";
        date = null;
        this.exception = exception;
    }

    @Override
    public String toString() {
        // exception is left out of the text, though error repeats its message when the result was
        // built from one.
        return "ChequeResult{" +
                "isSuccessful=" + isSuccessful +
                ", error='" + error + '\'' +
                ", number='" + number + '\'' +
                ", date=" + date +
                '}';
    }
}
