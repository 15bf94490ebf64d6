/*
 * Holds one session id, which is read from the JSON key session_id rather than from the field
 * name.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CashRegisterSessionResponse implements Serializable {

    @SerializedName("session_id")
    public final String sessionId;

    public CashRegisterSessionResponse(String sessionId) {
        this.sessionId = sessionId;
    }
}
