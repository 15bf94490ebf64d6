/*
 * One tax inside a TaxGroupRemote: id, name, type, and a rate kept as an integer numerator over a
 * denominator rather than as a floating-point value.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

public class TaxRemote implements Serializable {

    public final String id;

    public final String name;

    public final String type;

    public final int numerator;

    public final int denominator;

    public TaxRemote(String id, String name, String type, int numerator, int denominator) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.numerator = numerator;
        this.denominator = denominator;
    }
}
