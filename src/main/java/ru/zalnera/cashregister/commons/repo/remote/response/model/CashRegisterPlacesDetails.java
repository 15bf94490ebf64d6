package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

/**
 * A place for a register inside a division.
 */
public class CashRegisterPlacesDetails implements Serializable {
    /**
     * Both fields read as null when the server leaves them out.
     */
    public final String id;
    public final String name;

    public CashRegisterPlacesDetails(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
