package ru.zalnera.cashregister.commons.repo.remote.response;

import java.io.Serializable;

/**
 * Reply to a shift upload. Only the error body is read: its code ("already_exists" counts as
 * accepted) and message.
 */
public class CashRegisterShiftsResponse implements Serializable {

    private String code;
    private String message;

    /**
     * Returns null when the reply has no code. ErrorMessage compares the same code ignoring case.
     */
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
