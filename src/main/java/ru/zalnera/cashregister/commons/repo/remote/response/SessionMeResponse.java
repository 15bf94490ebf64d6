/*
 * Holds an id and the remote User model that goes with it, both matched to JSON by field name.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.repo.remote.response.model.User;

public class SessionMeResponse implements Serializable {

    public final String id;

    public final User user;

    public SessionMeResponse(String id, User user) {
        this.id = id;
        this.user = user;
    }
}
