/*
 * Holds a session id under the field name id, so the JSON key is id rather than session_id.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import java.io.Serializable;

public class SessionResponse implements Serializable {

    public final String id;

    public SessionResponse(String sessionId) {
        this.id = sessionId;
    }
}
