/*
 * Lists the ways a password reset can identify the account: login, email or phone.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

public enum ResetPasswordMode {
    LOGIN,
    EMAIL,
    PHONE
}
