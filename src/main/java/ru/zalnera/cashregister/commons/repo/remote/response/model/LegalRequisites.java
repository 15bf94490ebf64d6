/*
 * Immutable pair of inn and kpp strings, each matched by its field name.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

public class LegalRequisites implements Serializable {
    public final String inn;
    public final String kpp;

    public LegalRequisites(String inn, String kpp) {
        this.inn = inn;
        this.kpp = kpp;
    }
}
