/*
 * Holds one string value received as an accounts checksum response; the field is final and set
 * only by the constructor.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import java.io.Serializable;

public class AccountsChecksumResponse implements Serializable {

    public final String value;

    public AccountsChecksumResponse(String value) {
        this.value = value;
    }
}
