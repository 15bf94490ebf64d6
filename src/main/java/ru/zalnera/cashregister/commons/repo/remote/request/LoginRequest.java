package ru.zalnera.cashregister.commons.repo.remote.request;

/**
 * Body of the RECS login: the group (domain) name, the user's login and password.
 */
public class LoginRequest {
    /**
     * The field names are the JSON keys, and the values are sent exactly as passed.
     */
    public final String domain;
    public final String login;
    public final String password;

    public LoginRequest(String domain, String login, String password) {
        this.domain = domain;
        this.login = login;
        this.password = password;
    }
}
