/*
 * Holds a generic result made of an id, a code, a message and an active flag.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import java.io.Serializable;

public class ResultResponse implements Serializable {

    public final String id;

    public final String code;

    public final String message;

    /**
     * This is a boxed Boolean, so an absent flag stays null instead of false, and unboxing it then
     * throws.
     */
    public final Boolean active;

    public ResultResponse(String id, String code, String message, Boolean active) {
        this.id = id;
        this.code = code;
        this.message = message;
        this.active = active;
    }
}
