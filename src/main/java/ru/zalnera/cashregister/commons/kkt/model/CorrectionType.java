/*
 * Correction kinds, each with a numeric id (0 or 1) returned by getId and a Russian display label
 * returned by getName.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum CorrectionType {
    INDEPENDENTLY(0, "Самостоятельно"),
    REQUIRED_BY_FNS(1, "По предписанию ФНС");

    private final int id;
    private final String name;

    CorrectionType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
