package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

/**
 * A customer found by the counterparty search; its INN, name and e-mail fill the receipt's
 * customer fields.
 */
public class CounterpartyRemote implements Serializable {

    /**
     * Any field missing from the reply reads as null.
     */
    private String name;
    private String inn;
    private String email;

    public String getName() {
        return name;
    }

    public String getInn() {
        return inn;
    }

    public String getEmail() {
        return email;
    }
}
