/*
 * Immutable request body with domain, login and email. No field is annotated, so Gson uses the
 * field names as keys.
 */
package ru.zalnera.cashregister.commons.repo.remote.request;

public class RecoveryRequest {
    public final String domain;
    public final String login;
    public final String email;

    public RecoveryRequest(String domain, String login, String email) {
        this.domain = domain;
        this.login = login;
        this.email = email;
    }
}
