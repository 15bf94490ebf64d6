package ru.zalnera.cashregister.domain.model;

import java.io.Serializable;

/**
 * What a password recovery was asked with: the login or the e-mail, the other one null.
 */
public class ResetPasswordModel implements Serializable {
    private final String login;
    private final String email;

    /**
     * Pass null for whichever of login and e-mail the recovery was not asked with.
     */
    public ResetPasswordModel(String login, String email) {
        this.login = login;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
