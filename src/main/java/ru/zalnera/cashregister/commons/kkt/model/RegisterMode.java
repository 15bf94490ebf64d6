/*
 * Register mode constants, each paired with the integer held in its id field.
 */
package ru.zalnera.cashregister.commons.kkt.model;

public enum RegisterMode {
    SELECT(0),
    REGISTRATION(1),
    REPORT_NO_CLEAR(2),
    REPORT_CLEAR(3),
    PROGRAMMING(4),
    FISCAL_MEMORY(5),
    EKLZ(6),
    EXTRA(7);

    public final int id;

    RegisterMode(int id) {
        this.id = id;
    }

}
